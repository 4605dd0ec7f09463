/*
 * Carries a URL and a token as a Parcelable pair, so one crawl request can be passed between
 * Android components inside an Intent or Bundle.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.crawling;

import android.os.Parcel;
import android.os.Parcelable;

public class CrawlingRequestKey implements Parcelable
{
    public static final Parcelable.Creator<CrawlingRequestKey> CREATOR = new Parcelable.Creator<CrawlingRequestKey>() {
        public CrawlingRequestKey createFromParcel(Parcel parcel) {
            return new CrawlingRequestKey(parcel);
        }

        public CrawlingRequestKey[] newArray(int len) {
            return new CrawlingRequestKey[len];
        }
    };
    public String url;
    public String token;

    public CrawlingRequestKey() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, url then token; changing one
     * order without the other swaps the two values.
     */
    public CrawlingRequestKey(Parcel in) {
        this.url = in.readString();
        this.token = in.readString();
    }

    public CrawlingRequestKey(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.url);
        parcel.writeString(this.token);
    }
}
