/*
 * Models a bookmark as a serializable tree. Bookmark holds ids, type, timestamps and owner data,
 * the nested Detail holds content fields, and Detail's User holds the author profile. Most members
 * are plain fields with getters. The logic sits in getDefaultThumbnailUrl, getDefaultEndpointUrl
 * and hasDefaultThumbnailUrl, which pick a URL from Detail and give null or false when detail is
 * absent. All three classes implement Serializable, and their fields are primitives, String, Date
 * or an enum, so a whole bookmark can be written and read back as one object graph.
 */
package jp.quatenex.welsalio.android.viewer.data.bookmark;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class Bookmark implements Serializable {

	/**
	 * Fixed at 1L; the stored and current values must match for a serialized Bookmark to
	 * deserialize.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Only read through getAutoIncrementCommonId; nothing in this class sets it or acts on it.
	 */
	public boolean autoIncrementCommonId;

	public long bookmarkId;
	public long commonId;
	/**
	 * Defaults to null until assigned; the matching numeric code comes from BookmarkType.getCode.
	 */
	public BookmarkType bookmarkType;

	/**
	 * Null means no detail, which hasDetail tests. Every URL helper below then returns null or
	 * false.
	 */
	public Detail detail;
	public Date created;
	public Date updated;
	public long serviceId;
	public String userHash;
	public int tagCount;
	public boolean welsalioFlag;

	/**
	 * Every member here is a field with a getter returning it unchanged. The thumbnail,
	 * attached-thumbnail, endpoint and url fields are the inputs of the Bookmark URL helpers.
	 */
	public static class Detail implements Serializable {

		/**
		 * Detail is serialized inside its Bookmark, so it carries its own fixed version id as
		 * well.
		 */
		public static final long serialVersionUID = 1L;

		public long commonId;
		public String contentType;
		public long missionId;
		public String title;
		public String welsalioTitle;
		public String source;
		public String sourceType;
		public String sourceUrl;
		public String snippet;
		public String snippetHtml;
		public String description;
		public String faviconUrl;
		public String url;
		public String originalUrl;

		/**
		 * A non-empty attachImageThumbnailUrl overrides thumbnailUrl in getDefaultThumbnailUrl. A
		 * non-empty endpoint is preferred over url in getDefaultEndpointUrl.
		 */
		public String thumbnailUrl;
		public String endpoint;
		public String attachImageUrl;
		public String attachImageThumbnailUrl;
		public boolean playable;
		/**
		 * Held as an int, so sizes above Integer.MAX_VALUE, about 2 GB, do not fit.
		 */
		public int fileSize;
		public String imageUrl;
		public String imageResolution;
		public boolean sourceEditable;

		public long tweetId;
		public String twitterAccount;
		public String twitterFullname;
		public String twitterAccountUrl;
		public String twitterUserProfileUrl;
		public String text;
		/**
		 * The posted time is kept twice, as a Date and as a string, and nothing here keeps the two
		 * in step.
		 */
		public Date twitterPosted;
		public String twitterPostedStr;
		public int twitterCount;
		/**
		 * These counts are ints that default to 0 when unset, so an unset count looks the same as
		 * a real 0.
		 */
		public int facebookCount;
		public int hatenaCount;
		public int favoriteCount;
		public int totalViewCount;
		public String formattedVideoRunningTime;
		public String videoRunningTime;

		/**
		 * Defaults to null until assigned; getUser returns it unchanged, so callers check it
		 * before use.
		 */
		public User user;

		/**
		 * Author profile nested in Detail, serializable so it travels with Detail.
		 */
		public static class User implements Serializable {

			public static final long serialVersionUID = 1L;

			public long commonId;
			public String userHash;
			public String userNick;
			public String profileImageUrl;
			public String endpoint;
			public int missionCount;
			public int favoriteCount;
			public int thisMonthPv;

			/**
			 * 共通IDを取得する.
			 * @return 共通ID
			 */
			public long getCommonId() {
				return commonId;
			}

			/**
			 * ユーザーハッシュを取得する.
			 * @return ユーザーハッシュ
			 */
			public String getUserHash() {
				return userHash;
			}

			/**
			 * ユーザーニックを取得する.
			 * @return ユーザーニック
			 */
			public String getUserNick() {
				return userNick;
			}

			/**
			 * プロフィール画像URLを取得する.
			 * @return プロフィール画像URL
			 */
			public String getProfileImageUrl() {
				return profileImageUrl;
			}

			/**
			 * エンドポイントを取得する.
			 * @return エンドポイント
			 */
			public String getEndpoint() {
				return endpoint;
			}

			/**
			 * ミッション数を取得する.
			 * @return ミッション数
			 */
			public int getMissionCount() {
				return missionCount;
			}

			/**
			 * LIKEした数を取得する.
			 * @return LIKEした数
			 */
			public int getFavoriteCount() {
				return favoriteCount;
			}

			/**
			 * 今月のPV数を取得する.
			 * @return 今月のPV数
			 */
			public int getThisMonthPv() {
				return thisMonthPv;
			}

		}

		/**
		 * 共通IDを取得する.
		 * @return 共通ID
		 */
		public long getCommonId() {
			return commonId;
		}

		/**
		 * コンテンツタイプを取得する.
		 * @return コンテンツタイプ
		 */
		public String getContentType() {
			return contentType;
		}

		/**
		 * ミッションIDを取得する.
		 * @return ミッションID
		 */
		public long getMissionId() {
			return missionId;
		}

		/**
		 * タイトルを取得する.
		 * @return タイトル
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * まとめタイトルを取得する.
		 * @return まとめタイトル
		 */
		public String getWelsalioTitle() {
			return welsalioTitle;
		}

		/**
		 * ソースを取得する.
		 * @return ソース
		 */
		public String getSource() {
			return source;
		}

		/**
		 * ソース種別を取得する.
		 * @return ソース種別
		 */
		public String getSourceType() {
			return sourceType;
		}

		/**
		 * ソースURLを取得する.
		 * @return ソースURL
		 */
		public String getSourceUrl() {
			return sourceUrl;
		}

		/**
		 * 要約文を取得する.
		 * @return 要約文
		 */
		public String getSnippet() {
			return snippet;
		}

		/**
		 * 要約文(HTML)を取得する.
		 * @return 要約文(HTML)
		 */
		public String getSnippetHtml() {
			return snippetHtml;
		}

		/**
		 * 説明文を取得する.
		 * @return 説明文
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Faviconの画像URLを取得する.
		 * @return Faviconの画像URL
		 */
		public String getFaviconUrl() {
			return faviconUrl;
		}

		/**
		 * コンテンツにあたるURLを取得する.
		 * @return コンテンツにあたるURL
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * 加工前のURLを取得する.
		 * @return 加工前のURL
		 */
		public String getOriginalUrl() {
			return originalUrl;
		}

		/**
		 * サムネイルのURLを取得する.
		 * @return サムネイルのURL
		 */
		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		/**
		 * エンドポイントを取得する.
		 * @return エンドポイント
		 */
		public String getEndpoint() {
			return endpoint;
		}

		/**
		 * 添付した画像コンテンツのURLを取得する.
		 * @return 添付した画像コンテンツのURL
		 */
		public String getAttachImageUrl() {
			return attachImageUrl;
		}

		/**
		 * 添付した画像コンテンツのサムネイルURLを取得する.
		 * @return 添付した画像コンテンツのサムネイルURL
		 */
		public String getAttachImageThumbnailUrl() {
			return attachImageThumbnailUrl;
		}

		/**
		 * 再生可否フラグを取得する.
		 * @return 再生可否フラグ
		 */
		public boolean getPlayable() {
			return playable;
		}

		/**
		 * 画像や動画のファイルサイズを取得する.
		 * @return 画像や動画のファイルサイズ
		 */
		public int getFileSize() {
			return fileSize;
		}

		/**
		 * 画像のURLを取得する.
		 * @return 画像のURL
		 */
		public String getImageUrl() {
			return imageUrl;
		}

		/**
		 * 画像の解像度を取得する.
		 * @return 画像の解像度
		 */
		public String getImageResolution() {
			return imageResolution;
		}

		/**
		 * ソース編集可否フラグを取得する.
		 * @return ソース編集可否フラグ
		 */
		public boolean getSourceEditable() {
			return sourceEditable;
		}

		/**
		 * ツイートIDを取得する.
		 * @return ツイートID
		 */
		public long getTweetId() {
			return tweetId;
		}

		/**
		 * ツイッターアカウントを取得する.
		 * @return ツイッターアカウント
		 */
		public String getTwitterAccount() {
			return twitterAccount;
		}

		/**
		 * Twitterのフルネームを取得する.
		 * @return Twitterのフルネーム
		 */
		public String getTwitterFullname() {
			return twitterFullname;
		}

		/**
		 * ツイッターアカウントのURLを取得する.
		 * @return ツイッターアカウントのURL
		 */
		public String getTwitterAccountUrl() {
			return twitterAccountUrl;
		}

		/**
		 * ツイッターユーザーのプロフィールURLを取得する.
		 * @return ツイッターユーザーのプロフィールURL
		 */
		public String getTwitterUserProfileUrl() {
			return twitterUserProfileUrl;
		}
	
		/**
		 * ツイートテキストを取得する.
		 * @return ツイートテキスト
		 */
		public String getText() {
			return text;
		}

		/**
		 * ツイッター投稿日を取得する.
		 * @return ツイッター投稿日
		 */
		public Date getTwitterPosted() {
			return twitterPosted;
		}

		/**
		 * ツイッター投稿日の文字列を取得する.
		 * @return ツイッター投稿日の文字列
		 */
		public String getTwitterPostedStr() {
			return twitterPostedStr;
		}

		/**
		 * ツイッター拡散数を取得する.
		 * @return ツイッター拡散数
		 */
		public int getTwitterCount() {
			return twitterCount;
		}

		/**
		 * Facebook拡散数を取得する.
		 * @return Facebook拡散数
		 */
		public int getFacebookCount() {
			return facebookCount;
		}

		/**
		 * はてな拡散数を取得する.
		 * @return はてな拡散数
		 */
		public int getHatenaCount() {
			return hatenaCount;
		}

		/**
		 * LIKE数を取得する.
		 * @return LIKE数
		 */
		public int getFavoriteCount() {
			return favoriteCount;
		}

		/**
		 * 総閲覧数を取得する.
		 * @return 総閲覧数
		 */
		public int getTotalViewCount() {
			return totalViewCount;
		}

		/**
		 * 整形済みの動画の再生時間を取得する.
		 * @return 整形済みの動画の再生時間
		 */
		public String getFormattedVideoRunningTime() {
			return formattedVideoRunningTime;
		}

		/**
		 * 動画の再生時間を取得する.
		 * @return 動画の再生時間
		 */
		public String getVideoRunningTime() {
			return videoRunningTime;
		}

		/**
		 * ユーザー情報を取得する.
		 * @return ユーザー情報
		 */
		public User getUser() {
			return user;
		}

	}

	/**
	 * Codes run 1 to 9 in declaration order and getCode exposes them. No lookup from a code back
	 * to a constant is defined here, so callers match codes themselves, e.g. 4 against
	 * TWEET.getCode().
	 */
	public enum BookmarkType {
		LINK(1), PHOTO(2), VIDEO(3), TWEET(4), QUOTE(5), TEXT(6), WELSALIO_LIST(7), WELSALIO_TOPIC(8), WELSALIO_CURATOR(9);

		public int code;

		private BookmarkType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * ブックマークIDを取得する.
	 * @return ブックマークID
	 */
	public long getBookmarkId() {
		return bookmarkId;
	}

	/**
	 * コンテンツにユニークなIDを取得する.
	 * @return コンテンツにユニークなID
	 */
	public long getCommonId() {
		return commonId;
	}

	/**
	 * ブックマークの種別を取得する.
	 */
	public BookmarkType getBookmarkType() {
		return bookmarkType;
	}

	/**
	 * Detailを持っているか否かを取得する.
	 * @return Detailを持っているか否か
	 */
	public boolean hasDetail() {
		return detail != null;
	}

	/**
	 * Detailを取得する.
	 * @return Detail
	 */
	public Detail getDetail() {
		return detail;
	}

	/**
	 * 作成日時を取得する.
	 * @return 作成日時
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * 更新日時を取得する.
	 * @return 更新日時
	 */
	public Date getUpdated() {
		return updated;
	}

	/**
	 * サービスIDを取得する.
	 * @return サービスID
	 */
	public long getServiceId() {
		return serviceId;
	}

	/**
	 * ユーザーハッシュを取得する.
	 * @return ユーザーハッシュ
	 */
	public String getUserHash() {
		return userHash;
	}

	/**
	 * タグ数を取得する.
	 * @return タグ数
	 */
	public int getTagCount() {
		return tagCount;
	}

	/**
	 * 共通IDの自動採番有無を取得する.
	 * @return 共通IDの自動採番有無
	 */
	public boolean getAutoIncrementCommonId() {
		return autoIncrementCommonId;
	}

	/**
	 * まとめフラグを取得する.
	 * @return まとめフラグ
	 */
	public boolean getWelsalioFlag() {
		return welsalioFlag;
	}

	/**
	 * Detail内のThumbnailUrl、AttachImageThumbnailUrlをもとに画像URLを取得する.
	 * @return 画像URL(Detail自体を保持していない場合、またはスキームがない場合はnull）
	 */
	public String getDefaultThumbnailUrl() {
		// Starts as null, so without a detail or a usable URL the method returns null.
		String resultUri = null;
		if (hasDetail()) {
			if (!TextUtils.isEmpty(getDetail().getThumbnailUrl())) {
				resultUri = getDetail().getThumbnailUrl();
			}
			if (!TextUtils.isEmpty(getDetail().getAttachImageThumbnailUrl())) {
				resultUri = getDetail().getAttachImageThumbnailUrl();
			}
			// Rejects a chosen URL without a scheme. A relative value such as img/t.jpg parses to
			// a Uri whose getScheme is null, so the method returns null instead of that value.
			if (TextUtils.isEmpty(resultUri) || TextUtils.isEmpty((Uri.parse(resultUri)).getScheme())) {
				resultUri = null;
			}
		}
		return resultUri;
	}

	/**
	 * DetailのEndpoint(空の場合はUrl)を取得する.
	 * @return DetailのEndpoint(Detail自体を保持していない場合はnull)
	 */
	public String getDefaultEndpointUrl() {
		if (hasDetail()) {
			return !TextUtils.isEmpty(getDetail().getEndpoint()) ? getDetail().getEndpoint() : getDetail().getUrl();
		}
		return null;
	}

	/**
	 * Detailが画像URLを持っているかを取得する.
	 * @return Detailが画像URLを持っているか(Detail自体を保持していない場合はfalse)
	 */
	public boolean hasDefaultThumbnailUrl() {
		// Equals getDefaultThumbnailUrl() != null, so it is false both without a detail and when
		// the chosen URL has no scheme.
		return hasDetail() && getDefaultThumbnailUrl() != null;
	}

	@Override
	public String toString() {
		// Only the bookmark id goes into the text, e.g. Bookmark:bookmarkId=42.
		StringBuilder builder = new StringBuilder();
		builder.append(Bookmark.class.getSimpleName());
		builder.append(":bookmarkId=").append(getBookmarkId());
		return builder.toString();
	}

}
