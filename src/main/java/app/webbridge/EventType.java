/*
 * Lists the bridge event names the app recognizes, each tied to the exact string used in messages.
 */
package app.webbridge;

public enum EventType {
    LOGIN("login"),
    AD_LINK("adLink"),
    OPEN_MAP("openMap"),
    CHANGE_TITLE("changeTitle"),
    AD_APP_YJAD("adAppYjAd");

    public String eventName;

    EventType(String name) {
        eventName = name;
    }

    /**
     * Case-sensitive linear match on eventName; null or unknown names give null.
     */
    public static EventType fromEventName(String name) {
        if (name == null) {
            return null;
        }
        for (EventType e : values()) {
            if (e.eventName.equals(name)) {
                return e;
            }
        }
        return null;
    }
}
