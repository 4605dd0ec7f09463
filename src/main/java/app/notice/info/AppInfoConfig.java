/*
 * Holds a single shared, mutable static long, cacheSeconds, initialised to 60.
 */
package app.notice.info;

public class AppInfoConfig {
    public static long cacheSeconds = 60;
}
