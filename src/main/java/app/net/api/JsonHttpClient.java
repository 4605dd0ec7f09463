/*
 * Sends HTTP requests whose bodies and responses are JSON, converting between Java objects and
 * JSON with the Gson instance held in gson. Every request goes through openConnection, which sets
 * the method and then calls configure, an empty hook that subclasses override to add headers. get
 * and postJson turn I/O failures into HttpResponseException with the connection's status, while
 * post logs them and returns null. writeStream and writeJson write the request body and must run
 * before the response is read.
 */
package app.net.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import app.util.StringUtils;

public class JsonHttpClient {
    /**
     * Must be set through setGson before any request, since get, postJson and post all dereference
     * it.
     */
    public Gson gson;
    public String userAgent;

    public <T> T get(final Class<T> pojoClass, String urlStr, final List<? extends NameValuePair> params) throws IOException {
        InputStream input = null;

        final Gson gson = this.gson;
        // A null list sends the URL unchanged. Otherwise the pairs are form-encoded as UTF-8, so
        // [(q, "a b"), (n, "1")] adds "q=a+b&n=1".
        if (params != null) {
            StringBuilder builder = StringUtils.builderOf(urlStr, "?");
            builder.append(URLEncodedUtils.format(params, "UTF-8"));
            urlStr = builder.toString();
        }

        final HttpURLConnection con = openConnection("GET", urlStr);
        try {
            // HttpURLConnection throws IOException here for error statuses such as 404, which
            // leads to the catch below.
            input = new BufferedInputStream(con.getInputStream());
            return gson.fromJson(new InputStreamReader(input), pojoClass);
        } catch (IOException e) {
            e.printStackTrace();
            con.disconnect();
            // The failure surfaces to callers as the unchecked HttpResponseException, holding the
            // status code and message.
            throw new HttpResponseException(con.getResponseCode(), con.getResponseMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            // Runs on success and on failure, after the response stream is closed.
            con.disconnect();
        }
    }

    public final HttpURLConnection openConnection(String method, String urlStr) throws IOException {
        final URL url = new URL(urlStr);
        url.getProtocol();

        final URL httpsUrl = new URL(urlStr);
        final HttpURLConnection con;
        if (httpsUrl.getProtocol().equals("https")) {
            // Both branches open the connection the same way; for https URLs the cast additionally
            // requires an HttpsURLConnection.
            con = (HttpsURLConnection) url.openConnection();
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        // The method is set before configure, and both happen before connecting, because request
        // properties cannot be changed once the connection is open.
        con.setRequestMethod(method);
        configure(con);

        return con;
    }

    /**
     * Serializes post as UTF-8 JSON, writes it as the body through writeStream and parses the
     * response into pojoClass.
     */
    public <T> T postJson(final Class<T> pojoClass, final String urlStr, final Object post) throws IOException {
        InputStream input = null;
        final Gson gson = this.gson;

        String json = gson.toJson(post);
        // Despite its name, this stream holds the request body that writeStream copies out.
        InputStream responseInput = new ByteArrayInputStream(json.getBytes("UTF-8"));

        final HttpURLConnection con = openConnection("POST", urlStr);
        try {
            writeStream(con, responseInput, "application/json");
            input = new BufferedInputStream(con.getInputStream());

            return gson.fromJson(new InputStreamReader(input), pojoClass);
        } catch (IOException e) {
            con.disconnect();
            throw new HttpResponseException(con.getResponseCode(), con.getResponseMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            con.disconnect();
        }
    }

    /**
     * A null input sends no body. Chunked mode with length 0 uses the default chunk size, so the
     * body length need not be known in advance.
     */
    public final void writeStream(HttpURLConnection con, InputStream input, String mimeType) throws IOException {
        if (input != null) {
            OutputStream output = null;
            try {
                con.setDoOutput(true);
                con.setChunkedStreamingMode(0);
                con.setRequestProperty("Content-Type", mimeType);

                output = new BufferedOutputStream(con.getOutputStream());
                input = new BufferedInputStream(input);

                // Copies the input in 4096-byte blocks until read returns -1.
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                throw new HttpResponseException(con.getResponseCode(), con.getResponseMessage());
            } finally {
                if (output != null) {
                    try {
                        // Closing the output ends the request body; close failures are ignored.
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Reads the whole stream into a String using the platform default charset, since no charset is
     * given. The stream is not closed.
     */
    public static String readStream(final InputStream is) throws IOException {
        InputStreamReader reader = new InputStreamReader(is);
        StringWriter writer = new StringWriter();

        char[] buffer = new char[4096];
        int length;

        while ((length = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, length);
        }
        writer.flush();
        return writer.toString();
    }

    /**
     * Unlike postJson, this reads the full response into a String before parsing. It returns null
     * on IOException, although an HttpResponseException from writeJson still propagates.
     */
    public <T> T post(final String urlStr, final Object post, final Class<T> pojoClass) {
        HttpURLConnection con = null;

        try {
            Gson gson = this.gson;
            String json = gson.toJson(post);

            con = openConnection("POST", urlStr);
            writeJson(con, json);
            InputStream responseStream = new BufferedInputStream(con.getInputStream());
            String resultJson = readStream(responseStream);
            return gson.fromJson(resultJson, pojoClass);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public final void writeJson(HttpURLConnection con, String json) throws IOException {
        OutputStream output = null;

        // A null or empty JSON string sends the request with no body and no Content-Type.
        if (!TextUtils.isEmpty(json)) {
            try {
                con.setDoOutput(true);
                con.setChunkedStreamingMode(0);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                output = con.getOutputStream();
                byte[] buffer = json.getBytes("UTF-8");
                output.write(buffer);
            } catch (IOException e) {
                throw new HttpResponseException(con.getResponseCode(), con.getResponseMessage());
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Called by openConnection for every request. Subclasses override it to add headers before the
     * connection opens.
     */
    public void configure(final URLConnection con) throws IOException {
    }

    public void setGson(final Gson gson) {
        this.gson = gson;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }
}
