/*
 * Sends an auto-complete lookup as a GET to a fixed URL through the primary API client. The
 * request's official flag and query text go out as the form parameters "official" and "q", and the
 * reply is mapped into a GetAcResponse.
 */
package jp.quatenex.welsalio.android.viewer.repository.ac;

import app.welsalio.config.WelsalioUrls;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Auto Complete
 */
public class AcRepository implements WebServiceRepository {

    public static GetAcResponse getAc(GetAcRequest getAcRequest) throws IOException {
        String url = WelsalioUrls.AC_URL;
        List<NameValuePair> parameters = new LinkedList<NameValuePair>();
        // String.valueOf turns the long flag into text, so the default flag of 1 is sent as "1".
        parameters.add(new BasicNameValuePair("official", String.valueOf(getAcRequest.getOfficial())));
        parameters.add(new BasicNameValuePair("q", getAcRequest.getQuery()));
        return App.getApiClient().get(GetAcResponse.class, url, parameters);
    }
}
