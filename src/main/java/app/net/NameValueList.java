/*
 * An ArrayList of QueryParameter with a helper that wraps a name and a value.
 * SimpleHttpClient.open takes such a list.
 */
package app.net;

import java.util.ArrayList;

public class NameValueList extends ArrayList<QueryParameter> {

    public static final long serialVersionUID = 8858917074268334427L;

    public NameValueList(int capacity) {
        super(capacity);
    }
    
    public void addPair(String name, String value) {
        add(new QueryParameter(name, value));
    }
}
