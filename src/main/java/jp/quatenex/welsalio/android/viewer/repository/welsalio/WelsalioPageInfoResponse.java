/*
 * Plain mutable holder for what is learned from one URL: the URL with its query removed, a page
 * type code (WelsalioRepository sets 0 or 1), a title, a page number, an id taken from the last
 * path segment, and a normalized thumbnail URL.
 */
package jp.quatenex.welsalio.android.viewer.repository.welsalio;

/**
 * Holds what WelsalioRepository.getWelsalioInfoByUrl learns from one URL; a null from that method
 * means none of it could be built.
 */
public class WelsalioPageInfoResponse {

    public String url;
    public int pageType;
    public String title;
    public int page;
    public String welsalioId;
    /**
     * Left null when the fetched result has no image URL.
     */
    public String thumnailImageUrl;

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
}
