/*
 * Stub: stands in for the default provider of the obfuscated OAuth 1.0a library (f.a.*), which
 * no registry serves. A small OAuth 1.0a client of its own: it POSTs signed requests to the
 * request-token and access-token URLs, reads the form-encoded answers into the consumer, and
 * builds the authorize URL.
 */
package f.a.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import f.a.e.c_2;

public class b_2 implements f.a.b_2 {

    public final String requestTokenUrl;
    public final String accessTokenUrl;
    public final String authorizeUrl;

    public b_2(String requestTokenUrl, String accessTokenUrl, String authorizeUrl) {
        this.requestTokenUrl = requestTokenUrl;
        this.accessTokenUrl = accessTokenUrl;
        this.authorizeUrl = authorizeUrl;
    }

    /**
     * Gets a request token for the callback and returns the authorize URL carrying it.
     */
    @Override
    public String b(f.a.a_2 consumer, String callbackUrl) throws c_2 {
        consumer.c = null;
        consumer.d.c = null;
        Map<String, String> oauth = new HashMap<String, String>();
        oauth.put("oauth_callback", callbackUrl);
        Map<String, String> answer = post(consumer, requestTokenUrl, oauth);
        if (!"true".equals(answer.get("oauth_callback_confirmed"))) {
            throw new c_2("callback not confirmed");
        }
        store(consumer, answer);
        return authorizeUrl + (authorizeUrl.contains("?") ? "&" : "?") + "oauth_token=" + a_2.encode(consumer.c);
    }

    /**
     * Trades the authorized request token and the verifier for the access token.
     */
    @Override
    public void a(f.a.a_2 consumer, String verifier) throws c_2 {
        if (consumer.c == null) {
            throw new c_2("no request token");
        }
        Map<String, String> oauth = new HashMap<String, String>();
        if (verifier != null) {
            oauth.put("oauth_verifier", verifier);
        }
        store(consumer, post(consumer, accessTokenUrl, oauth));
    }

    private static void store(f.a.a_2 consumer, Map<String, String> answer) throws c_2 {
        String token = answer.get("oauth_token");
        String secret = answer.get("oauth_token_secret");
        if (token == null || secret == null) {
            throw new c_2("no token in the answer");
        }
        consumer.c = token;
        consumer.d.c = secret;
    }

    private static Map<String, String> post(f.a.a_2 consumer, String url, Map<String, String> oauth) throws c_2 {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Authorization", consumer.sign("POST", url, oauth));
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(0);
            con.getOutputStream().close();
            int status = con.getResponseCode();
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            String body = in == null ? "" : read(in);
            if (status != 200) {
                throw new c_2("HTTP " + status + ": " + body);
            }
            Map<String, String> answer = new HashMap<String, String>();
            for (String part : body.trim().split("&")) {
                String[] kv = part.split("=", 2);
                if (kv[0].length() > 0) {
                    answer.put(a_2.decode(kv[0]), kv.length > 1 ? a_2.decode(kv[1]) : "");
                }
            }
            return answer;
        } catch (IOException e) {
            throw new c_2("request failed: " + url, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
