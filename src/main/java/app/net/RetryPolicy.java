package app.net;

import line.notice.LineNoticeConfig;

import java.io.IOException;

public class RetryPolicy {

    /**
     * Checks are done in order: refreshing off, the retry limit reached, or an error listed in
     * includedClasses all stop a retry. Only an exception class listed in excludedClasses allows a
     * retry.
     */
    public boolean shouldRetry(IOException e, int retryCount) {

        if (LineNoticeConfig.cacheEnabled) {
            String message = "arg0:" + e;
            boolean refreshing = LineNoticeConfig.refreshing;
            int maxRetryCount = LineNoticeConfig.retryCount;
        }

        /*
         * retry 하지 않는 경우
         *     - refreshing이 꺼진 경우
         *     - 최대 retry횟수를 넘은 경우
         *     - includedClasses에 포함된 에러인 경우
         * retry 하는 경우
         *     - excludedClasses에 포함된 에러인 경우
         */

        if (!LineNoticeConfig.refreshing) {
            return false;
        }

        // retryCount starts from 0, so with retryCount = 3 in the config, counts 0, 1 and 2 may
        // retry.
        if (retryCount >= LineNoticeConfig.retryCount) {
            return false;
        }

        // Matches the exact class only, so subclasses of a listed exception are not covered.
        if (LineNoticeConfig.includedClasses.contains(e.getClass())) {
            return false;
        }

        if (LineNoticeConfig.excludedClasses.contains(e.getClass())) {
            return true;
        }

        // Any exception not listed in either set is not retried.
        return false;
    }


}
