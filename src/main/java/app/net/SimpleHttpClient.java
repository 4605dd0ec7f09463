/*
 * Sends HTTP GET requests. open adds the parameters to the URL as a query string, opens an
 * HttpURLConnection with timeouts and a User-Agent, and returns a buffered body stream.
 * getStatusCode reads the response code of the current connection, so it is only meaningful after
 * open. close releases the stream and the connection and sets both fields to null.
 */
package app.net;

import line.notice.LineNoticeConfig;
import util.StringUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class SimpleHttpClient implements Closeable {

    public static final Logger logger = new Logger("CustomSimpleHttpClient");

    public URL url = null;
    public HttpURLConnection connection = null;
    public InputStream inputStream = null;
    public String userAgent = null;
    public RetryPolicy retryPolicy = null;

    public SimpleHttpClient(String userAgent) {

        this.userAgent = userAgent;
        logger.info("user-agent:" + userAgent);
    }

    public InputStream open( String url, List<QueryParameter> nameValuePairList) throws IOException {

        InputStream result = null;

        logger.info("get before make url:" + url);

        boolean urlAppendMode = url.indexOf('?') > 0;

        // Allows about 30 characters per pair so most URLs fit without the builder growing.
        StringBuilder sb = new StringBuilder(url.length() + nameValuePairList.size() * 30);

        sb.append(url);

        for (int i = 0, len = nameValuePairList.size(); i < len; i++) {
            QueryParameter nameValuePair = nameValuePairList.get(i);

            if (!urlAppendMode) {
                sb.append('?');
                urlAppendMode = true;
            } else {
                sb.append('&');
            }

            // Names are appended without encoding, so they must already be URL-safe.
            sb.append(nameValuePair.name);
            sb.append('=');

            String value = nameValuePair.value;

            // Null or empty values skip encoding; an empty value produces "name=".
            if (!StringUtils.isNullOrEmpty(value)) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            }

            sb.append(value);
        }

        url = sb.toString();

        logger.info("get after make url:" + url);

        this.url = new URL(url);
        connection = (HttpURLConnection) this.url.openConnection();
        connection.setRequestMethod("GET");
        // Connect timeout comes from the config; read timeout is 20000 ms.
        connection.setConnectTimeout(LineNoticeConfig.timeoutMillis);
        connection.setReadTimeout(20000);

        if (StringUtils.isNullOrEmpty(userAgent)) {
            // The default User-Agent is written back into the field, so later calls reuse it
            // without looking it up again.
            userAgent = HttpURLConnection.getDefaultRequestProperty("User-Agent");
        }
        if (!StringUtils.isNullOrEmpty(userAgent)) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (LineNoticeConfig.cacheEnabled) {
            logger.info("get confirm user-agent:"
                                      + connection.getRequestProperty("User-Agent"));
        }

        // Opens the connection and throws IOException if it fails; HttpURLConnection also throws
        // here for error statuses.
        result = connection.getInputStream();
        // The buffered wrapper is what close later closes.
        inputStream = new BufferedInputStream(result);

        return inputStream;

    }

    public int getStatusCode() {

        // Stays -1 when open has not run or reading the code fails.
        int statusCode = -1;

        if (connection != null) {
            try {
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
                statusCode = -1;
            }
        }

        logger.info("get status code:" + statusCode);

        return statusCode;
    }

    @Override
    public void close() {

        if (inputStream != null) {
            try {
                logger.info("close inputstream");
                inputStream.close();
            } catch (Exception ignore) {
                String message = "CustomSimpleHttpClient close e:" + ignore;
            } finally {
                // Cleared in finally, so a failed close still leaves the field null and a second
                // close does nothing.
                inputStream = null;
            }
            inputStream = null;
        }
        
        if (connection != null) {
            try{
                logger.info("connection disconnect");
                connection.disconnect();
            }catch (Exception ignore) {
                String message = "CustomSimpleHttpClient close e1:" + ignore;
            } finally {
                connection = null;
            }
        }

    }

}
