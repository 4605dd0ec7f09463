package lan.notice.model;

import java.util.Locale;

public enum ServerEnv {
    ALPHA,  // 開発
    BETA,  // 検証
    SANDBOX,
    REAL;  // 本番

    /**
     * Case-insensitive lookup by name. Any name that fails, including null or an unknown one,
     * yields REAL, so "beta" gives BETA and "prod" gives REAL.
     */
    public static ServerEnv parse(String name) {
        try {
            return ServerEnv.valueOf(name.toUpperCase(Locale.getDefault()));
        } catch (Exception ex) {
            return REAL;
        }
    }
}
