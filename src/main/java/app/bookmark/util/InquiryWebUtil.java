package app.bookmark.util;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.util.regex.Pattern;

/**
 * Contact Center (1:1 inquiry) utils class
 */
public class InquiryWebUtil {

    @Deprecated
    public static final Pattern betaUrlPattern = Pattern.compile("^https://((portal|portal-web)[.]beta[.]vendor-jp[.]example/cs/|contact[.]notice-beta[.]example/|beta[.]m[.]help[.]vendor[.]example/app/).*");

    @Deprecated
    public static final Pattern urlPattern = Pattern.compile("^https://((portal|portal-web)[.]vendor-jp[.]example/cs/|contact[.]notice[.]example/|m[.]help[.]vendor[.]example/app/).*");

    public static final Uri betaContactUri = Uri.parse("https://contact-cc.notice-beta.example/");
    public static final Uri contactUri = Uri.parse("https://contact-cc.notice.example/");

    /**
     * Network type constants
     */
    public enum NetworkType {
        CELLULAR("CELLULAR"),
        WIFI("WIFI"),
        UNKNOWN("UNKNOWN");

        public final String label;

        NetworkType(String label) {
            this.label = label;
        }
    }

    /**
     * Returns javascript function for adding hidden values
     * to form on Inquiry page for information transfer
     *
     * @param name String for input name
     * @param value String for input value
     * @return String for javascript function
     */
    public static String buildHiddenInputScript(String name, String value) {
        // Name and value are escaped so quotes or line breaks in them cannot end the JS string
        // early.
        return "javascript:" +
                "var i = document.createElement('input');" +
                "i.type='hidden';" +
                "i.name='" + escapeScriptString(name) + "';" +
                "i.value='" + escapeScriptString(value) + "';" +
                "var f = document.getElementsByName('inquiryForm')[0];" +
                "f.appendChild(i);";
    }

    // Escapes a value for use inside a single-quoted javascript string
    private static String escapeScriptString(String value) {
        // A null input stays null, and the concatenation then inserts the text "null" into the
        // script.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Executes javascript on inquiry webview
     *
     * @param webView inquiry webview
     * @param script javascript code
     */
    public static void evaluateScript(WebView webView, String script) {

        // Before KitKat the script runs through loadUrl, which needs the "javascript:" prefix the
        // builder adds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }

    }

}
