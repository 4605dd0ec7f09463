/*
 * Keeps static login state, reads login settings from the app manifest's meta-data into
 * AlvaLioConfig, and runs login requests off the main thread. init must run first: it sets
 * appContext, which getToken and getLoginState read, and it fills in the client id and URLs that
 * the request tasks use. LoginRequestTask and FinishUrlTask fetch an ApiResponse in the
 * background. Then, on the main thread, they pass it to deliverResult, which posts it to a
 * LoginResultHandler as a Message. The same class also builds a CursorLoader over the tag table,
 * maps its rows to TagEntry, and deletes bookmark and tag rows through the content resolver.
 */
package app.alvalio.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import net.ellazo.ApiParam;
import net.ellazo.ApiResponse;
import net.ellazo.ApiResponseParser;
import net.ellazo.ApiType;
import net.ellazo.LoginState;
import net.ellazo.AlvaLioConfig;
import net.ellazo.TokenStore;
import app.network.request.LoginRequester;
import net.rentarex.ParamBuilder;
import bookmark.db.contract.BookmarkContract;
import app.bookmark.db.entry.TagEntry;
import app.bookmark.db.selection.BookmarkSelection;
import app.bookmark.db.selection.BookmarkTagSelection;
import app.bookmark.db.selection.TagSelection;
import util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @brief AlvaLio 로그인
 */
public class AlvaLioLogin {

	/**
	 * Set by init and read by getToken and getLoginState; it stays null until init runs, which
	 * getLoginState reports as NEED_INIT.
	 */
	public static Context appContext;

	/**
	 * Created lazily by getRequestBuilder and shared by every LoginRequestTask.
	 */
	public static ParamBuilder requestBuilder;

    public static ApiResponseParser session;

    /**
     * @brief finish url 호출
     */
    public static void callFinishUrl(Context context, String url, LoginResultHandler handler) {
        // The task's fields must be set before execute, since doInBackground reads them on a
        // worker thread; the handler gets the result back on the main thread.
        FinishUrlTask task = new FinishUrlTask();
        task.context = context;
        task.url = url;
        task.handler = handler;
        task.execute();
    }

	/**
	 * @return 언어코드
	 */
	public static String getLanguageTag(Locale locale) {
		// Builds a language tag from the locale, falling back to the default locale when none is
		// given. For example, en_US gives "en", in_ID gives "id", zh_CN or zh with no country
		// gives "zh-Hans", and zh_TW gives "zh-Hant"; an empty language gives an empty string.
		if (locale == null) {
			locale = Locale.getDefault();
		}

		String lang = "";
		if (locale != null) {
			lang = locale.getLanguage();
			if (!StringUtils.isNullOrEmpty(lang)) {
				if ("in".equals(lang)) { // 구버전에서 사용하던 id 언어코드
					lang = "id";
				}

				String country = null;
				// Only Chinese gets a script suffix; every other language is returned without its
				// country.
				if ("zh".equals(lang)) {
					country = locale.getCountry();
					// An empty country counts as simplified, so plain zh becomes zh-Hans.
					if (StringUtils.isNullOrEmpty(country) || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
						country = "Hans"; // 중국어(간체)
					} else {
						country = "Hant"; // 중국어(번체)
					}
				}

				if (!StringUtils.isNullOrEmpty(lang)) {
					StringBuilder sb = new StringBuilder(10);
					sb.append(lang);
					if (StringUtils.isNotEmpty(country)) {
						sb.append('-').append(country);
					}
					lang = sb.toString();
				}
			}
		}

		return lang;
	}


    public static ParamBuilder getRequestBuilder() {
        // Lazily creates the single shared builder; later calls return the same instance.
        if (requestBuilder == null) {
            requestBuilder = new ParamBuilder();
        }
        return requestBuilder;
    }

	/**
	 * The caller sets requestType, params, context and handler before execute. The result goes to
	 * handler even when it is null, which happens when the request throws or when requestType
	 * matches no branch.
	 */
	public static class LoginRequestTask extends AsyncTask<Void, Void, ApiResponse> {
		public ApiType requestType;
		public List<ApiParam> params;
		
		public Context context;
		public LoginResultHandler handler;
		
		@Override
		public ApiResponse doInBackground(Void... params) {
			ApiResponse apiResponse = null;
			try {
				// The three URL-based types build the request the same way: common query
				// parameters from the client id and params are appended to the type's path as
				// "path?query", and a body map is built from the same params, then both are sent
				// with simpleGetRequest.
				if (ApiType.TOKEN_LOGIN.equals(requestType)) {
					Context ctx = context;
					String clientId = AlvaLioConfig.clientId;
					List<ApiParam> apiParams = this.params;
					ParamBuilder paramBuilder = AlvaLioLogin.getRequestBuilder();

					Map<String,String> queryParams = paramBuilder.buildCommonParams(ctx, clientId, apiParams);
					String uriString = String.format("%s?%s", ApiType.TOKEN_LOGIN.getPath(), paramBuilder.buildQueryString(queryParams));
					
					Map<String,String> bodyParams = AlvaLioLogin.getRequestBuilder().buildParamMap(apiParams);
					
					apiResponse = LoginRequester.simpleGetRequest(ctx, ApiType.TOKEN_LOGIN, uriString, bodyParams); 
				} else if (ApiType.GUEST_LOGIN.equals(requestType)) {
					Context ctx = context;
					String clientId = AlvaLioConfig.clientId;
					List<ApiParam> apiParams = this.params;
					ParamBuilder paramBuilder = AlvaLioLogin.getRequestBuilder();

					Map<String,String> queryParams = paramBuilder.buildCommonParams(ctx, clientId, apiParams);
					String uriString = String.format("%s?%s", ApiType.GUEST_LOGIN.getPath(), paramBuilder.buildQueryString(queryParams));
					
					Map<String,String> bodyParams = AlvaLioLogin.getRequestBuilder().buildParamMap(apiParams);

					apiResponse = LoginRequester.simpleGetRequest(ctx, ApiType.GUEST_LOGIN, uriString, bodyParams); 
				} else if (ApiType.MAP_TOKEN_TO_GUEST.equals(requestType)) {
					Context ctx = context;
					String clientId = AlvaLioConfig.clientId;
					List<ApiParam> apiParams = this.params;
					ParamBuilder paramBuilder = AlvaLioLogin.getRequestBuilder();

					Map<String,String> queryParams = paramBuilder.buildCommonParams(ctx, clientId, apiParams);
					String uriString = String.format("%s?%s", ApiType.MAP_TOKEN_TO_GUEST.getPath(), paramBuilder.buildQueryString(queryParams));
					
					Map<String,String> bodyParams = AlvaLioLogin.getRequestBuilder().buildParamMap(apiParams);
					
					apiResponse = LoginRequester.simpleGetRequest(ctx, ApiType.MAP_TOKEN_TO_GUEST, uriString, bodyParams); 
				} else if (ApiType.NATIVE_UI_ID_PASSWD_LOGIN.equals(requestType)) {
					// The id/password login goes through loginRequest instead, with the client id
					// and params and null for the two remaining arguments.
					apiResponse = LoginRequester.loginRequest(context, AlvaLioConfig.clientId, this.params, null, null);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			
			return apiResponse;
		}
		
		/**
		 * Runs on the main thread after doInBackground and hands the response, possibly null, to
		 * deliverResult.
		 */
		@Override
		public void onPostExecute(ApiResponse apiResponse) {
			super.onPostExecute(apiResponse);
			
			// deliver result
			AlvaLioLogin.deliverResult(apiResponse, handler);
		}
		
	}
	
	public static class FinishUrlTask extends AsyncTask<Void, Void, ApiResponse> { 
		public Context context;
		public String url;
		
		public LoginResultHandler handler;

		/**
		 * Private, so tasks are created through callFinishUrl, which sets every field before
		 * execute.
		 */
		private FinishUrlTask() {
		}
		
		@Override
		public ApiResponse doInBackground(Void... params) {
			ApiResponse apiResponse = null;
			try {
				// The finish URL is requested exactly as given, with no added parameters and no
				// body.
				apiResponse = LoginRequester.simpleGetRequest(context, ApiType.CALL_FINISH_URL, url, null);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}
		
		@Override
		public void onPostExecute(ApiResponse apiResponse) {
			super.onPostExecute(apiResponse);
			
			// deliver result
			AlvaLioLogin.deliverResult(apiResponse, handler);
		}
	}


    /**
     * Loads every tag row, sorted ascending by ORDER_SETTING, and passes the application context
     * so that an activity context is not handed to the loader.
     */
    public static CursorLoader createCursorLoader(Context context) {
        Uri uri = BookmarkContract.TagTable.TAG_URI;
        String sortOrder = app.util.StringUtils.concat(new StringBuilder(), BookmarkContract.TagTable.TagColumn.ORDER_SETTING.columnName, " asc ");

        return new CursorLoader(context.getApplicationContext(), uri, BookmarkContract.TagTable.PROJECTION, null, null, sortOrder);

    }

    /**
     * Reads columns by index, so the indices must match the order of TagTable.PROJECTION; they are
     * not read in order (5 comes before 3). The sixth and seventh constructor arguments are fixed
     * as 0 and the current time rather than taken from the cursor.
     */
    public static TagEntry cursorToRecord(Cursor cursor) {
        return new TagEntry(
                cursor.getLong(0), // ID
                cursor.getLong(1), // SERVER_ID
                cursor.getString(2), // TAG_TEXT
                cursor.getLong(5), // REGISTERED_DATE
                cursor.getInt(3), // ORDER_FREQUENCY
                0,
                new Date(),
                cursor.getDouble(4)); // ORDER_SETTING
    }

    public static void deleteAll(Context context) {
        // A null selection deletes every row under the tag URI.
        context.getContentResolver().delete(BookmarkContract.TagTable.TAG_URI, null, null);
    }


    public static void deleteByIds(Context context, List<Long> checkedIds) {
        // Deletes in three steps, first bookmarks, then bookmark-tag links, then tags, each built
        // from the same id list; a step is skipped when its selection yields no URI.
        Context ctx = context.getApplicationContext();
        // 북마크 삭제
        BookmarkSelection bookmarkSelection = new BookmarkSelection(checkedIds);
        if (bookmarkSelection.getUri() != null) {
            ctx.getContentResolver().delete(bookmarkSelection.getUri(), bookmarkSelection.getSelection(),
                    bookmarkSelection.getSelectionArgs());
        }
        // 재등록 삭제
        BookmarkTagSelection bookmarkTagSelection = new BookmarkTagSelection(checkedIds);
        if (bookmarkTagSelection.getUri() != null) {
            ctx.getContentResolver().delete(bookmarkTagSelection.getUri(), bookmarkTagSelection.getSelection(),
                    bookmarkTagSelection.getSelectionArgs());
        }
        // 태그 삭제
        TagSelection tagSelection = new TagSelection(checkedIds);
        if (tagSelection.getUri() != null) {
            ctx.getContentResolver().delete(tagSelection.getUri(), tagSelection.getSelection(), tagSelection.getSelectionArgs());
        }
    }

	/**
	 * @brief 결과 전달
	 */
	public static void deliverResult(ApiResponse apiResponse, LoginResultHandler handler) { 
		if (handler == null) {
			handler = null;
		}
		
		// With no handler, the response is dropped. Otherwise it is posted with what 0 and the
		// response, possibly null, as obj, and handleMessage then runs on the handler's looper
		// thread.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = apiResponse;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 저장된 토큰 가져오기
	 */
	public static String getToken() {
		// Needs init to have set appContext; a new TokenStore is created on each call.
		return new TokenStore(appContext).getAccessToken();
	}

    /**
     * 저장된 토큰을 이용한 로그인 상태
     * @return LoginState 로그인 상태값
     */
    public static LoginState getLoginState() {
        // Checked first because the token lookup needs appContext; a null or empty stored token
        // means NEED_LOGIN.
        if (appContext == null) { // 초기화 안됨
            return LoginState.NEED_INIT;
        } else if (TextUtils.isEmpty(new TokenStore(appContext).getAccessToken())) { // 토큰이 없음
            return LoginState.NEED_LOGIN;
        }

        return LoginState.OK;
    }

    /**
     * @brief init login before first request
     */
    public static void init(Context context) {
        String pkgName = context.getPackageName();

        // The given context is stored as is in a static field for later token lookups.
        appContext = context;
        
        try {
            // CookieSyncManager must be created before its getInstance is used; a failure here is
            // only printed, so configuration reading still runs.
            CookieSyncManager.createInstance(context);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }

        try {
            // If the app declares no meta-data, metaData is null and the first read throws; the
            // catch below only prints the error, so the config fields stay unchanged. A missing
            // key sets its field to null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            
            // alvaLio config
            AlvaLioConfig.clientId = appInfo.metaData.getString("com.nhn.android.alvalio.ClientId");

            AlvaLioConfig.tokenLoginUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.tokenLogin");
            AlvaLioConfig.profileUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.getProfile");
            AlvaLioConfig.checkTokenUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.checkToken");
            AlvaLioConfig.revokeTokenUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.revokeToken");
            
            AlvaLioConfig.idLoginUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.idLogin");
            AlvaLioConfig.guestLoginUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.guestLogin");
            AlvaLioConfig.mapTokenToGuestUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.mapTokenToGuest");
            
            AlvaLioConfig.joinUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.join");
            AlvaLioConfig.finishUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.finish");


            String webviewPermitted = appInfo.metaData.getString("com.nhn.android.alvalio.url.webviewPermitted");
            if (!TextUtils.isEmpty(webviewPermitted)) {
                // A comma-separated list split without trimming: "x,y" gives two entries, while
                // "x, y" keeps a leading space on the second. An empty or missing value keeps the
                // existing list.
                AlvaLioConfig.webviewPermittedUrls = Arrays.asList(webviewPermitted.split(","));
            }

            // native ui login ( id/passwd login )
            AlvaLioConfig.nativeUiIdPasswdLoginUrl = appInfo.metaData.getString("com.nhn.android.alvalio.url.nativeUIIdPasswdLogin");
            
            // use cookie auth
            Boolean useCookieAuth = (Boolean) appInfo.metaData.getBoolean("com.nhn.android.alvalio.useCookieAuth");
            // getBoolean yields false for a missing key, so the flag is true only when the
            // meta-data sets it true.
            AlvaLioConfig.useCookieAuth = false;
            if (useCookieAuth != null) {
                AlvaLioConfig.useCookieAuth = useCookieAuth.booleanValue();
            }
            
            // get session cookie name
            String sessionCookieName = appInfo.metaData.getString("com.nhn.android.alvalio.sessionCookieName");
            // Cookie names keep their existing AlvaLioConfig values unless the meta-data supplies a
            // non-empty one.
            if (!TextUtils.isEmpty(sessionCookieName)) {
                AlvaLioConfig.sessionCookieName = sessionCookieName;
            }
            
            // get check cookie name
            String checkCookieName = appInfo.metaData.getString("com.nhn.android.alvalio.checkCookieName");
            if (!TextUtils.isEmpty(checkCookieName)) {
                AlvaLioConfig.checkCookieName = checkCookieName;
            }
            
            String devLog = appInfo.metaData.getString("com.nhn.android.alvalio.DevLog");
            // Debug logging is on only when the value is print in any letter case, such as PRINT;
            // any other value, or a missing one, turns it off.
            AlvaLioConfig.DEBUG = false;
            if (devLog != null && "print".equalsIgnoreCase(devLog)) { //'print'문구를 받으면 devLog = true
            	AlvaLioConfig.DEBUG = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
