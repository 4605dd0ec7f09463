/*
 * One unencoded name/value pair; SimpleHttpClient encodes only the value.
 */
package app.net;

public class QueryParameter {

    public String name;
    public String value;

    public QueryParameter(String name, String value){
        this.name = name;
        this.value = value;
    }
}
