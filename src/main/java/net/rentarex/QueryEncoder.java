/*
 * Encodes a string map as a query string, URL-encoding values with AlvaLioConfig.DEFAULT_CHARSET
 * but not keys.
 */
package net.rentarex;

import net.ellazo.AlvaLioConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class QueryEncoder {

	public String buildQueryString(Map<String, String> params) {
		Set<String> ks = params.keySet();
		StringBuilder sb = new StringBuilder("");
		for (String k : ks) {
			String v = params.get(k);
			// Pairs with a null key or value are skipped; for example, {a: "x y", b: null} yields
			// a=x+y.
			if (k != null && v != null) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(k).append("=");
				try {
					sb.append(URLEncoder.encode(v, AlvaLioConfig.DEFAULT_CHARSET));
				} catch (UnsupportedEncodingException e) {
					sb.append(v);
				}
			}
		}
		return sb.toString();
	}

}
