/*
 * Maps text to a constant by exact, case-sensitive name, returning undefined for anything else,
 * null included.
 */
package app.notification.model;

public enum TargetType {
    platformVer,
    appVer,
    undefined;

    public static TargetType parse(String string) {
        try {
            return TargetType.valueOf(string);
        } catch (Exception e) {
            return undefined;
        }
    }
}
