package app.ad.client.shared.util;

/**
 * Holds a static, writable pool size that defaults to four and is read under the class lock.
 */
abstract public class PoolConfig {

    public static int poolSize = 4;

    public static synchronized int getPoolSize() {
        return poolSize;
    }
}
