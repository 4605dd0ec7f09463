/*
 * Pairs each result with a four-digit string code held in code; compare codes with equals, since
 * they are strings.
 */
package app.sync.result;

public enum SyncResultCode {
	/** 成功 */
	SUCCESS("1000", true),

	/** 認証が必要 */
	CRAWL_TWITTER_AUTH_REQUIRED("1501", true),
	
	/** すでに保存されているページです。 */
	BOOKMARK_ALREADY_EXIST("2200", false),

	/** 重複エラー */
	DUPLICATION_ERROR("3020", false),

	/** クローリングエラー */
	CRAWL_FAILED("5000", false),
	
	CRAWL_FAILED_MAX("5999", false),
	
	/** クローリングエラー 許可されていないコンテンツです。 */
	CRAWL_RESTRICTED("5002", false);

	/**
	 * Declaration order doesn't follow code order: 5002 comes after 5999.
	 */
	public String code;

	private SyncResultCode(String code, boolean successFlag) {
		this.code = code;
	}
}
