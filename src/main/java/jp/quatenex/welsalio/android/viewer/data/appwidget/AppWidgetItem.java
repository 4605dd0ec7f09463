package jp.quatenex.welsalio.android.viewer.data.appwidget;

/**
 * Plain holder for one app widget entry; every field may be null and setters accept any value.
 */
public class AppWidgetItem {
	public String missionId;
	public String name;
	public String imageUrl;
	public String thumbnailUrl;

	/**
	 * 画像のURLを取得する.
	 * @return 画像のURL
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * ミッションIDを取得する.
	 * @return ミッションID
	 */
	public String getMissionId() {
		return missionId;
	}

	/**
	 * 名前を取得する.
	 * @return 名前
	 */
	public String getName() {
		return name;
	}

	/**
	 * サムネイル画像のURLを取得する.
	 * @return サムネイル画像のURL
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * 画像のURLを設定する.
	 * @param url 画像のURL
	 */
	public void setImageUrl(String url) {
		imageUrl= url;
	}

	/**
	 * ミッションIDを設定する.
	 * @param id ミッションID
	 */
	public void setMissionId(String id) {
		missionId= id;
	}

	/**
	 * 名前を設定する.
	 * @param name 名前
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * サムネイル画像のURLを設定する.
	 * @param url サムネイル画像のURL
	 */
	public void setThumbnailUrl(String url) {
		thumbnailUrl = url;
	}
}
