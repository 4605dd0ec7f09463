/*
 * Stub: stands in for the ad SDK's Base64 helper (sdk.ads.client.android.core.shared.util.
 * Base64Util), which no registry serves. Done with android.util.Base64: encode gives one line
 * (no line breaks), decode throws IOException on text that is not Base64.
 */
package sdk.ads.client.android.core.shared.util;

import android.util.Base64;

import java.io.IOException;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
