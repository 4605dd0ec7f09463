/*
 * Declares no methods, only the int constant NO_VALUE, set to -32768, for implementers and callers
 * to reference.
 */
package jp.quatenex.welsalio.android.viewer.repository;

public interface WebServiceRepository {
    public static final int NO_VALUE = -32768;
}
