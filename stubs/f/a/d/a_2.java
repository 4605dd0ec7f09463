/*
 * Stub: stands in for the default consumer of the obfuscated OAuth 1.0a library (f.a.*), which
 * no registry serves. A small OAuth 1.0a signer of its own: HMAC-SHA1 over the signature base
 * string (method, URL without query, and every oauth and query parameter, sorted), keyed with the
 * consumer secret and the token secret.
 */
package f.a.d;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import f.a.e.c_2;

public class a_2 extends f.a.a_2 {

    private static final SecureRandom RANDOM = new SecureRandom();

    public a_2(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    public String sign(String method, String url, Map<String, String> oauthParams) throws c_2 {
        Map<String, String> oauth = new TreeMap<String, String>(oauthParams);
        oauth.put("oauth_consumer_key", consumerKey);
        oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        oauth.put("oauth_version", "1.0");
        if (c != null) {
            oauth.put("oauth_token", c);
        }

        URI uri = URI.create(url);
        // The query's parameters are signed too, each name and value encoded, then sorted.
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        if (uri.getRawQuery() != null) {
            for (String part : uri.getRawQuery().split("&")) {
                String[] kv = part.split("=", 2);
                pairs.add(encode(decode(kv[0])) + "=" + encode(kv.length > 1 ? decode(kv[1]) : ""));
            }
        }
        Collections.sort(pairs);
        StringBuilder normalized = new StringBuilder();
        for (String pair : pairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(pair);
        }
        String baseUrl = uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase()
                + (uri.getPort() == -1 ? "" : ":" + uri.getPort()) + uri.getRawPath();
        String baseString = method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        String key = encode(consumerSecret) + "&" + encode(d.c == null ? "" : d.c);
        oauth.put("oauth_signature", hmacSha1(key, baseString));

        StringBuilder header = new StringBuilder("OAuth ");
        boolean first = true;
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!first) {
                header.append(", ");
            }
            first = false;
            header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    private static String hmacSha1(String key, String data) throws c_2 {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new c_2("signing failed", e);
        }
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a requires. */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
