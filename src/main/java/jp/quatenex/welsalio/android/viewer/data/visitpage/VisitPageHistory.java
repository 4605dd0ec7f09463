/*
 * Represents one row of page-view history as a Serializable bean, with public fields plus matching
 * getters and setters, so it can be passed between components or stored as serialized data. The
 * fields include a record id, a legacy sort id, the page and page type as ints, the visit date as
 * a long, and the title, URL and thumbnail URL as strings. hasThumbnailImageUrl is the only method
 * with logic of its own.
 */
package jp.quatenex.welsalio.android.viewer.data.visitpage;

import android.text.TextUtils;

import java.io.Serializable;

public class VisitPageHistory implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize while the field
     * layout stays compatible; changing the value makes those instances fail to load.
     */
    public static final long serialVersionUID = 1L;

    /** レコードID */
    public int id;

    /** 旧ソートID */
    public int legacySortId;

    /** マトメID */
    public String welsalioId;

    /** どの画面から閲覧するか */
    public int page;

    /** 閲覧したページの種別 */
    public int pageType;

    /** サムネールURL */
    public String thumnailImageUrl;

    /** マトメタイトル */
    public String title;

    /** URL */
    public String url;

    /** 閲覧日時 */
    public long visitDate;

    public int getId() {
        return id;
    }

    public int getLegacySortId() {
        return legacySortId;
    }

    public String getWelsalioId() {
        return welsalioId;
    }

    public int getPage() {
        return page;
    }

    public int getPageType() {
        return pageType;
    }

    public String getThumnailImageUrl() {
        return thumnailImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getVisitDate() {
        return visitDate;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so a thumbnail URL of "" returns
     * false, the same as null.
     */
    public boolean hasThumbnailImageUrl() {
        return !TextUtils.isEmpty(thumnailImageUrl);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLegacySortId(int legacySortId) {
        this.legacySortId = legacySortId;
    }

    public void setWelsalioId(String welsalioId) {
        this.welsalioId = welsalioId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setThumnailImageUrl(String thumnailImageUrl) {
        this.thumnailImageUrl = thumnailImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisitDate(long visitDate) {
        this.visitDate = visitDate;
    }
}
