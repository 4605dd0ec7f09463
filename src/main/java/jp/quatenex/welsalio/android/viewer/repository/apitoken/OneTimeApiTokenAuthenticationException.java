/*
 * Unchecked exception type for failures in one-time API token authentication.
 */
package jp.quatenex.welsalio.android.viewer.repository.apitoken;

/**
 * oneTimeApiToken認証で発生する例外
 */
public class OneTimeApiTokenAuthenticationException extends RuntimeException {
    public static final long serialVersionUID = 1L;
}
