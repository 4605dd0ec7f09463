/*
 * Pairs an int result code with a message string, both assigned by the constructor.
 */
package app.ad.client.shared.model;

public class ResultInfo {
    public int code = -1;
    public String message = null;
    public ResultInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
