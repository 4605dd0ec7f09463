/*
 * Serializable holder of a push notification's text, links, category and payload as public mutable
 * strings.
 */
package app.push2;

import java.io.Serializable;

public class PushMessage implements Serializable {
    public String title;
    public String message;
    public String url;
    public String imageUrl;
    public String category;
    public String payload;
}
