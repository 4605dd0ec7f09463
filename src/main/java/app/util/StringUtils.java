package app.util;

import jp.quatenex.welsalio.android.viewer.App;

/**
 * Small string and URL builders shared by the app. The path builders put App.getApiEndpoint()
 * in front of the path, so the result is a full URL that the HTTP clients can open.
 */
public final class StringUtils {

    /**
     * API endpoint followed by path, for example "v2/top" gives the endpoint URL + "v2/top".
     */
    public static String appendPath(StringBuilder sb, String path) {
        // Appends to the given builder, so any text already in sb stays in front. For example, sb
        // holding "x" with path "v2/top" gives "x" + endpoint + "v2/top". Pass an empty builder
        // for a bare URL.
        return sb.append(App.getApiEndpoint()).append(path).toString();
    }

    /**
     * Like appendPath(sb, path), but with base in place of the API endpoint.
     */
    public static String appendPath(StringBuilder sb, String base, String path) {
        return sb.append(base).append(path).toString();
    }

    /**
     * buildPath, buildUrl, buildWith, appendAndBuild and build all do exactly what appendPath(sb,
     * path) does.
     */
    public static String buildPath(StringBuilder sb, String path) {
        return appendPath(sb, path);
    }

    public static String buildUrl(StringBuilder sb, String path) {
        return appendPath(sb, path);
    }

    public static String buildWith(StringBuilder sb, String path) {
        return appendPath(sb, path);
    }

    public static String appendAndBuild(StringBuilder sb, String path) {
        return appendPath(sb, path);
    }

    public static String build(StringBuilder sb, String path) {
        return appendPath(sb, path);
    }

    /**
     * newBuilder, createBuilder, builder and builderOf(text) are the same: a new builder holding
     * text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder createBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text, String more) {
        return new StringBuilder(text).append(more);
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    /**
     * Java concatenation writes a null part as "null".
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String joinWithSeparator(String first, String separator, String second) {
        return first + separator + second;
    }

    /**
     * Each part goes through append(Object), so null parts show as "null". The same builder is
     * returned for chaining.
     */
    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
