package c.e.a.a.ui;

import android.content.Context;

public class DisplayUtils {
    /**
     * Device Independent Pixel을 비율에 맞게 픽셀로 변환
     * @param dp    device independent pixels
     * @param context   context
     * @return  픽셀 X
     */
    public static float dpToPx(float dp, Context context){
        // Divides densityDpi by the 160 dpi baseline to get the scale, e.g. 480 dpi turns 10 dp
        // into 30 px.
        float px = context.getResources().getDisplayMetrics().densityDpi / 160f * dp;
        return px;
    }

    public static byte[] hexToBytes(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }

        // Two hex digits per byte. With an odd length the last digit is ignored, e.g. "abc" gives
        // one byte.
        int len = s.length() / 2;

        byte[] r = new byte[len];

        for (int i = 0; i < len; i++) {
            int beginIdx = 2 * i;
            r[i] = (byte) Integer.parseInt(s.substring(beginIdx, beginIdx + 2), 16);
        }
        return r;
    }
}
