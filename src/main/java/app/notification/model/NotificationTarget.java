/*
 * Holds one targeting rule as raw type, condition and value strings; getType maps the type text to
 * a TargetType, and toString prints all three inside brackets.
 */
package app.notification.model;

public class NotificationTarget {
    public String type;
    public String condition;
    public String value;

    public TargetType getType() {
        return TargetType.parse(type);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        builder.append("type : ").append(type);
        builder.append(", condition : ").append(condition);
        builder.append(", value : ").append(value).append("]");
        return builder.toString();
    }
}
