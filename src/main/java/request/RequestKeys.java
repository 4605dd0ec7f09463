/*
 * Defines the Bundle keys that the request handlers use for results and parameters. Each key is
 * the same fixed prefix followed by a suffix. Extending DataService.RequestOperation gives every
 * implementing handler its execute(Context, Request) contract.
 */
package request;

import vendor.datarequest.core.service.DataService;
import app.util.StringUtils;

public interface RequestKeys extends DataService.RequestOperation {
    String PACKAGE_NAME = createPackageName();
    /**
     * Unlike the other keys, this one ends with a dot.
     */
    String EXTRA_PARAM = StringUtils.concat(new StringBuilder(), RequestKeys.PACKAGE_NAME, ".extra.param.");
    String EXTRA_RESULT_DATA = StringUtils.concat(new StringBuilder(), RequestKeys.PACKAGE_NAME, ".extra.result.data");
    String EXTRA_FETCH_AFTER_HISTORY_REQUIRED = StringUtils.concat(new StringBuilder(), RequestKeys.PACKAGE_NAME, ".extra.fetch_after_history_required");
    String EXTRA_RESULT_LAST_SYNC_DATE = StringUtils.concat(new StringBuilder(), RequestKeys.PACKAGE_NAME, ".extra.result.lastsyncdate");
    String EXTRA_NOTICE_OVER_MAX_LENGTH = StringUtils.concat(new StringBuilder(), RequestKeys.PACKAGE_NAME, ".notice.overmaxlength");

    /**
     * Returns the fixed prefix used by every key above.
     */
    private static String createPackageName() {
        return "e.c.b.a.b.g.a.a.d.a";
    }
}
