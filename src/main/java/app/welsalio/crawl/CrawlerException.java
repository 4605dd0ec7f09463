package app.welsalio.crawl;

/**
 * The crawl answer lacks the part a register tab needs.
 */
public class CrawlerException extends Exception {

    /**
     * Throwable is Serializable, and the fixed id keeps the serialised form stable.
     */
    public static final long serialVersionUID = 1L;

    public CrawlerException(String message) {
        super(message);
    }
}
