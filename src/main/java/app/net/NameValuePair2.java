package app.net;

/**
 * A query parameter. A null name or value is written into the URL as "null".
 */
public class NameValuePair2 {

    public String name;
    public String value;

    public NameValuePair2(String name, String value){
        this.name = name;
        this.value = value;
    }
}
