/*
 * Records the outcome of one HTTP request: status code, decoded body, charset, cookies, and a
 * result code with error detail. A caller creates it with the URL, which sets success defaults.
 * The caller then passes either an Apache HttpResponse to applyHttpResponse or an
 * HttpURLConnection to applyUrlConnection. Both paths first take the charset from the Content-Type
 * header, then decode the body with readStream in that charset, then read the status code.
 * Failures are not thrown; they overwrite resultCode and errorDetail, so a caller must check
 * resultCode rather than rely on exceptions.
 */
package app.network.request;

import android.text.TextUtils;

import net.ellazo.AlvaLioConfig;

import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HttpResult {

	/**
	 * Outcome categories for a request; the string given to each constant is not stored, so name()
	 * and toString() yield the constant name.
	 */
	public enum ResultCode{
		SUCCESS("SUCCESS"),
		BUSY("BUSY"),
		CANCEL("CANCEL"),
		URL_ERROR("URL_ERROR"),
		CONNECTION_TIMEOUT("CONNECTION_TIMEOUT"),
		CONNECTION_FAIL("CONNECTION_FAIL"),
		EXCEPTION_FAIL("EXCEPTION_FAIL"),
		NO_PEER_CERTIFICATE("NO_PEER_CERTIFICATE"),
		EXCEPTION_SSL_PEER_UNVERIFIED("EXCEPTION_SSL_PEER_UNVERIFIED"),
		EXCEPTION_SSL_PROTOCOL("EXCEPTION_SSL_PROTOCOL"),
		EXCEPTION_SSL_KEY("EXCEPTION_SSL_KEY"),
		EXCEPTION_SSL_HANDSHAKE("EXCEPTION_SSL_HANDSHAKE"),
		EXCEPTION_SSL("EXCEPTION_SSL"),
		FAIL("FAIL");


		private ResultCode(final String str) {
		}
	}

    /**
     * Stays at the constructor's -1 until a response's status code has been read; an exception
     * before that point leaves it at -1.
     */
    public int statusCode;
    public String content;
    public String url;
    public String charset;
    /**
     * Not null after construction; the apply methods replace it only when they are given a
     * non-null list.
     */
    public List<String> cookies;
    public ResultCode resultCode;
    public String errorDetail;

    /**
     * Decodes the whole stream as text in chunks of 1024 chars, falling back to the platform
     * default charset when the name is not supported. On a read failure it sets EXCEPTION_FAIL and
     * errorDetail on this result and returns the text read so far, so partial content can come
     * back alongside a failure code.
     */
    public final String readStream(InputStream in, String charset) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(in, charset));
        } catch (UnsupportedEncodingException e) {
            reader = new BufferedReader(new InputStreamReader(in));
        }
        char[] buf = new char[1024];
        StringBuilder strbuilder = new StringBuilder();
        int len;
        try {
            while ((len = reader.read(buf, 0, 1024)) > 0) {
                strbuilder.append(buf, 0, len);
            }
            reader.close();
        } catch (IOException e) {
            this.resultCode = ResultCode.EXCEPTION_FAIL;
            this.errorDetail = StringUtils.newBuilder("getContentUnder()-IOException:").append(e.getMessage()).toString();
        } catch (RuntimeException e) {
            this.resultCode = ResultCode.EXCEPTION_FAIL;
            this.errorDetail = StringUtils.newBuilder("getContentUnder()-RuntimeException:").append(e.getMessage()).toString();
        }
        return strbuilder.toString();
    }

    public void applyHttpResponse(HttpResponse httpResponse, List<String> cookies) {
        if (cookies != null) {
            this.cookies = cookies;
        }
        // A null response marks the result FAIL but keeps any cookies stored just above.
        if (httpResponse == null) {
            this.resultCode = ResultCode.FAIL;
            this.errorDetail = "setResponseDataUnderSDK23() - httpResponse is null";
            return;
        }
        try {
            // The charset must be known before the body is decoded; with no charset in
            // Content-Type this becomes AlvaLioConfig.DEFAULT_CHARSET, replacing the constructor's
            // utf-8.
            this.charset = charsetFromResponse(httpResponse);
            // A response without an entity leaves content as the empty string.
            if (httpResponse.getEntity() != null) {
                InputStream in = httpResponse.getEntity().getContent();
                this.content = readStream(in, this.charset);
            }
            // Read after the body, so an exception while getting the entity skips this and
            // statusCode stays -1.
            this.statusCode = httpResponse.getStatusLine().getStatusCode();
            if(AlvaLioConfig.DEBUG) {
                httpResponse.getAllHeaders().toString();
                httpResponse.getStatusLine().toString();
            }
       
        } catch (IllegalStateException e) {
            this.resultCode = ResultCode.EXCEPTION_FAIL;
            this.errorDetail = StringUtils.newBuilder("setResponseDataUnderSDK23()-IllegalStateException:").append(e.getMessage()).toString();
        } catch (Exception e) {
            this.resultCode = ResultCode.EXCEPTION_FAIL;
            this.errorDetail = StringUtils.newBuilder("setResponseDataUnderSDK23()-Exception:").append(e.getMessage()).toString();
        }
    }

    public void applyUrlConnection(HttpURLConnection httpURLConnection, List<String> cookies) {
        if (cookies != null) {
            this.cookies = cookies;
        }
        if (httpURLConnection == null) {
            this.resultCode = ResultCode.FAIL;
            this.errorDetail = "setResponseDataUpperSDK23() - httpURLConnection is null";
            return;
        }
        try {
            // The charset comes from the connection's header map, parsed the same way as in
            // charsetFromResponse.
            this.charset = charsetFromHeaders(httpURLConnection.getHeaderFields());
            try {
                // getInputStream throws for error statuses, so the body is taken from the error
                // stream instead; an error response without a body has no error stream.
                this.content = readStream(httpURLConnection.getInputStream(), this.charset);
            } catch (IOException e) {
                // error responses deliver their body on the error stream
                InputStream errorStream = httpURLConnection.getErrorStream();
                // With no error stream, content keeps its empty-string default.
                if (errorStream != null) {
                    this.content = readStream(errorStream, this.charset);
                }
            }
            // Read after the body, so for an error status content holds the error body while
            // statusCode holds the error code.
            this.statusCode = httpURLConnection.getResponseCode();
            if(AlvaLioConfig.DEBUG) {
                httpURLConnection.getHeaderFields().toString();
                httpURLConnection.getResponseMessage();

            }
        } catch (IllegalStateException e) {
            this.resultCode = ResultCode.EXCEPTION_FAIL;
            this.errorDetail = StringUtils.newBuilder("setResponseDataUpperSDK23()-IllegalStateException:").append(e.getMessage()).toString();
        } catch (Exception e) {
            this.resultCode = ResultCode.EXCEPTION_FAIL;
            this.errorDetail = StringUtils.newBuilder("setResponseDataUpperSDK23()-Exception:").append(e.getMessage()).toString();
        }
    }

    /**
     * Starts with resultCode SUCCESS and empty content, so a result that is never applied still
     * reads as success, with statusCode -1.
     */
    public HttpResult(String url) {
        this.url = url;
        this.resultCode = ResultCode.SUCCESS;
        this.statusCode = -1;
        this.content = "";
        this.cookies = new ArrayList<>();
        this.errorDetail = "";
        this.charset = "utf-8";
    }

    /**
     * Scans every Content-Type value for a parameter containing "charset" and takes the text after
     * "=". For example, "text/html; charset=euc-kr" splits into "text/html" and " charset=euc-kr",
     * giving "euc-kr". Values of two characters or fewer are ignored, and a later match replaces
     * an earlier one. With no match, AlvaLioConfig.DEFAULT_CHARSET is returned.
     */
    public final String charsetFromHeaders(Map<String, List<String>> headers) {
        String charset = AlvaLioConfig.DEFAULT_CHARSET;
        List<String> lst = headers.get("Content-Type");
        if (lst != null && !lst.isEmpty()) {
            for (String str : lst) {
                String[] values = str.split(";");
                if (values != null) {
                    for (String value : values) {
                        if (value.contains("charset")) {
                            String a[] = value.split("=");
                            if (a != null && a[1].length() > 2) {
                                charset = a[1];
                            }
                        }
                    }
                }
            }
        }
        return charset;
    }

    /**
     * Uses the same parsing as charsetFromHeaders, over the Apache response's Content-Type
     * headers. An exception while parsing is printed, and the charset found up to that point is
     * returned.
     */
    public final String charsetFromResponse(HttpResponse httpResponse) {
        String charset = AlvaLioConfig.DEFAULT_CHARSET;
        Header[] headers = httpResponse.getHeaders("Content-Type");
        try {
            for (Header header : headers) {
                String str = header.getValue();
                String[] strs = str.split(";");
                if (strs != null) {
                    for (String value : strs) {
                        if (value.contains("charset")) {
                            String a[] = value.split("=");
                            if (a != null && a[1].length() > 2) {
                                charset = a[1];
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return charset;
    }

    @Override
    public String toString() {
        // Cookies are joined with "|"; the URL, charset and result code are not included.
        return StringUtils.newBuilder("Statuscode:").append(statusCode)
				.append(", Content:").append(content)
				.append(", Cookie:").append(TextUtils.join("|", cookies))
				.append(", ErrorDetail:").append(errorDetail).toString();
    } // toString
}
