/*
 * Login screen that offers several sign-in routes and returns RESULT_OK to its caller once the
 * user's info has loaded. Web logins run in WelsalioLoginWebViewActivity or
 * TwitterLoginWebViewActivity and come back through onActivityResult. Token logins from the
 * Facebook SDK, the LINE callback and Twitter tokens go through loginWithOAuth and an asynchronous
 * LoginOAuthLoadTask. Each successful route ends in handleAuthCookie, which copies the NEO_CHK and
 * NEO_SES cookies into default SharedPreferences and starts MyInfoLoadTask; only MyInfoListener
 * calls setResult. Errors appear in a ChoiceDialogFragment and mostly clear the session.
 */
package jp.quatenex.welsalio.android.viewer.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nhn.android.alvalio.TwitterLoginWebViewActivity;

import app.welsalio.config.WelsalioUrls;
import app.login.progress.HideLoginProgress;
import app.login.progress.ShowLoginProgress;
import ui.dialog.ChoiceDialogFragment;

import line.api.listener.b_2;

import java.util.Locale;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.data.login.LoginOAuthResult;
import jp.quatenex.welsalio.android.viewer.data.login.MyInfo;
import jp.quatenex.welsalio.android.viewer.data.login.callback.LoginOAuthLoadTask;
import jp.quatenex.welsalio.android.viewer.data.login.callback.MyInfoLoadTask;
import jp.quatenex.welsalio.android.viewer.repository.login.LoginALVALIORepository;

public class LoginActivity extends FragmentActivity implements View.OnClickListener, ChoiceDialogFragment.Callback {

    /**
     * Each child screen's result is routed by these codes in onActivityResult; any other code,
     * including the Facebook SDK's own, goes to callbackManager.
     */
    private static final int REQUEST_CODE_TWITTER_LOGIN = 100;
    private static final int REQUEST_CODE_NEO_LOGIN1 = 110;
    private static final int REQUEST_CODE_NEO_LOGIN2 = 200;
    private static final int REQUEST_CODE_NEO_LOGIN3 = 300; // oauth_nextPage
    private static final int REQUEST_CODE_NEO_LOGIN_YAHOO = 500;

    public ProgressDialog progressDialog;
    public MyInfoLoadTask myInfoLoadTask;
    public Context loginContext = null;
    public LoginButton facebookLoginButton = null;
    public CallbackManager callbackManager = null;

    /**
     * Posting through runOnUiThread lets the listeners call this from any thread.
     */
    public static void hideProgressDialog(LoginActivity activity) {
        activity.runOnUiThread(new HideLoginProgress(activity));
    }

    public static void showErrorMessage(LoginActivity activity, String message) {
        activity.showErrorMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before setContentView, because the layout holds the SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);
        loginContext = this;
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.login);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.login_body);
        // Converts a 20dp top margin to pixels: densityDpi / 160 is the density scale, so at 480
        // dpi the margin is (int)(20 * 3.0) = 60 px.
        float dpi = getResources().getDisplayMetrics().densityDpi;
        double scale = dpi / 160;
        int margine = (int) (20 * scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margine, 0, 0);

        LinearLayout layout = new LinearLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        // The button layout is inflated into a new LinearLayout, which is placed at index 0 of
        // login_body above its existing children; the click targets below are looked up in it.
        inflater.inflate(R.layout.login_main_for_alvalio_new, layout);
        layout.setLayoutParams(params);

        String string = getString(R.string.loginRegisterAccount);
        SpannableString content = new SpannableString(string);
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mainLayout.addView(layout, 0);

        // Looked up in the whole activity, not the inflated layout; clicks on
        // fake_login_facebook_button are forwarded to it in onClick.
        facebookLoginButton = (LoginButton) findViewById(R.id.login_facebook_button);

        layout.findViewById(R.id.login_line_button).setOnClickListener(this);
        layout.findViewById(R.id.login_twitter_button).setOnClickListener(this);
        layout.findViewById(R.id.login_livedoor_button).setOnClickListener(this);
        layout.findViewById(R.id.login_livedoor_yahoo).setOnClickListener(this);
        layout.findViewById(R.id.login_welsalio_button).setOnClickListener(this);
        layout.findViewById(R.id.free_member).setOnClickListener(this);
        layout.findViewById(R.id.fake_login_facebook_button).setOnClickListener(this);

        // The SDK's results return through the default branch of onActivityResult, which hands
        // them to this manager and so to facebookCallback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);


        // sets up the LINE login library
        e.b.a.a.c_2.a(App.getInstance(), -1, null, null);

        // The session is cleared only on a fresh start; onSaveInstanceState sets
        // isCreatedActivity, so a re-created screen does not clear it a second time.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isCreatedActivity", false)) {
            App.clearSession();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isCreatedActivity", true);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        Intent loginAct = null;
        int requestCode = 0;
        switch (view.getId()) {
            case R.id.login_line_button:
                // Starts the LINE login from this activity with the device locale; its outcome is
                // delivered to lineCallback.
                final e.b.a.a.a_2 line = e.b.a.a.c_2.a();
                ((e.b.a.a.e.c_2) line).a();
                final e.b.a.a.i.a_2 lineAuthManager = ((e.b.a.a.e.c_2) line).l;
                b_2 loginFuture = ((e.b.a.a.e.d.a_2) lineAuthManager).a(
                        (Activity) loginContext, //Activity Instance
                        Locale.getDefault(),
                        false);
                ((e.b.a.a.e.d.b_2) loginFuture).a(lineCallback);                      //Result Callback to handle authentication result
                ((e.b.a.a.e.c_2) line).a();
                ((e.b.a.a.e.c_2) line).a();
                break;
            case R.id.login_twitter_button:
                // Returns as REQUEST_CODE_TWITTER_LOGIN with either a URL on this service or a
                // token pair.
                loginAct = new Intent(loginContext, TwitterLoginWebViewActivity.class);
                requestCode = REQUEST_CODE_TWITTER_LOGIN;

                startActivityForResult(loginAct, requestCode);
                break;
            case R.id.login_livedoor_button:
                // The three web logins differ only in start URL and request code; each passes the
                // URL under "requstUrl", the same key their results carry back to
                // handleAuthCookie.
                loginAct = new Intent(loginContext, WelsalioLoginWebViewActivity.class);
                String livedoorAPIURL = WelsalioUrls.LIVEDOOR_LOGIN_URL;
                loginAct.putExtra("requstUrl", livedoorAPIURL);
                requestCode = REQUEST_CODE_NEO_LOGIN1;

                startActivityForResult(loginAct, requestCode);
                break;
            case R.id.login_livedoor_yahoo:
                loginAct = new Intent(loginContext, WelsalioLoginWebViewActivity.class);
                String yahooURL = WelsalioUrls.YAHOO_LOGIN_URL;
                loginAct.putExtra("requstUrl", yahooURL);
                requestCode = REQUEST_CODE_NEO_LOGIN_YAHOO;

                startActivityForResult(loginAct, requestCode);
                break;
            case R.id.login_welsalio_button:
                loginAct = new Intent(loginContext, jp.quatenex.welsalio.android.viewer.activity.login.WelsalioLoginWebViewActivity.class);
                loginAct.putExtra("requstUrl", WelsalioUrls.LOGIN_URL);
                requestCode = REQUEST_CODE_NEO_LOGIN2;

                startActivityForResult(loginAct, requestCode);
                break;
            case R.id.free_member:
                // Opens the join page in an external browser; EXTRA_APPLICATION_ID asks the
                // browser to reuse one window for this app, and failures such as having no browser
                // are ignored.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WelsalioUrls.JOIN_APP_URL));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                    startActivity(intent);
                }catch (Exception e){

                }
                break;
            case R.id.fake_login_facebook_button:
                // The visible button only forwards the click, so the flow and its result are the
                // SDK button's own.
                facebookLoginButton.performClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String errorMessage = getResources().getString(R.string.noeid_login_error_other);

        // result code 101 reports a failed login
        switch (requestCode) {
            case REQUEST_CODE_TWITTER_LOGIN:
                // A URL matching this service's prefix means the web flow ended on its own pages,
                // so the cookies are read; otherwise the returned tokens are exchanged with
                // provider "twitter". A non-OK result is dropped without a message.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {

                        String oauthURL = data.getStringExtra("requstUrl");
                        if (oauthURL != null && oauthURL.matches(WelsalioUrls.WELSALIO_URL_PREFIX_PATTERN)) {
                            handleAuthCookie(oauthURL, data.getBooleanExtra("isRedirect", false));
                        } else {
                            String oauth_token = data.getStringExtra("oauth_token");
                            String oauth_token_secret = data.getStringExtra("oauth_token_secret");
                            loginWithOAuth("twitter", oauth_token, oauth_token_secret, null);
                        }
                    } else {
                        showErrorMessage(errorMessage);
                    }
                }
                break;
            case REQUEST_CODE_NEO_LOGIN1:
                // A plain cancel does nothing, and RESULT_OK without "requstUrl" does nothing
                // either; only code 101 shows an error and clears the session.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("requstUrl")) {
                            String requstUrl = data.getStringExtra("requstUrl");
                            boolean isRedirect = data.getBooleanExtra("isRedirect", false);
                            handleAuthCookie(requstUrl, isRedirect);
                        }
                    }
                } else if (resultCode == 101) {
                    showErrorMessage(errorMessage);
                    App.clearSession();
                }
                break;
            case REQUEST_CODE_NEO_LOGIN_YAHOO:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("requstUrl")) {
                            String requstUrl = data.getStringExtra("requstUrl");
                            boolean isRedirect = data.getBooleanExtra("isRedirect", false);
                            handleAuthCookie(requstUrl, isRedirect);
                        }
                    }
                } else if (resultCode == 101) {
                    showErrorMessage(errorMessage);
                    App.clearSession();
                }
                break;
            case REQUEST_CODE_NEO_LOGIN2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("requstUrl")) {
                            String requstUrl = data.getStringExtra("requstUrl");
                            boolean isRedirect = data.getBooleanExtra("isRedirect", false);
                            handleAuthCookie(requstUrl, isRedirect);
                        }
                    }
                } else if (resultCode == 101) {
                    showErrorMessage(errorMessage);
                    App.clearSession();
                }
                break;
            case REQUEST_CODE_NEO_LOGIN3:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("requstUrl")) {
                            String requstUrl = data.getStringExtra("requstUrl");
                            boolean isRedirect = data.getBooleanExtra("isRedirect", false);
                            handleAuthCookie(requstUrl, isRedirect);
                        }
                    }
                } else {
                    // This screen follows OAuth status 204, and any non-OK result clears the
                    // session here, unlike the other web logins; only 101 also shows the message.
                    if (resultCode == 101) {
                        showErrorMessage(errorMessage);
                    }
                    App.clearSession();
                }
                break;
            default:
                // Includes the Facebook SDK's request code, which only callbackManager
                // understands.
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    public LoginOAuthLoadTask oauthLoadTask = null;

    /**
     * Shows progress and starts the token exchange; the listener handles status 1 as logged in,
     * 204 as registration that continues in a web view, and anything else as an error. Providers
     * that do not use a secret or openID pass null, e.g. Facebook sends only its token.
     */
    public final void loginWithOAuth(String provider, String access_token, String token_secret, String openID) {
        runOnUiThread(new ShowLoginProgress(this));
        oauthLoadTask = new LoginOAuthLoadTask(new LoginOAuthListener(), provider, access_token, token_secret, openID);
        oauthLoadTask.execute();
    }

    public class LoginOAuthListener implements LoginOAuthLoadTask.OnLoginOAuthLoadListener {

        LoginOAuthListener() {
        }

        @Override
        public void onLoginOAuthLoad(LoginOAuthResult result) {
            // Cleared first, so the field only holds a task that is still running.
            oauthLoadTask = null;

            final String errorMessage = getResources().getString(R.string.noeid_login_error_other);

            hideProgressDialog(LoginActivity.this);
            if (result == null) {
                showErrorMessage(errorMessage);
                App.clearSession();
                return;
            }

            // With isRedirect true, missing cookies after this login show an error and clear the
            // session instead of opening Home.
            if (result.getLoginResult() == 1L) {

                // 自動ログインするけど転送までする
                handleAuthCookie(LoginALVALIORepository.OAUTH_URL, true);

            } else if (result.getLoginResult() == 204L) {
                // 本登録はWebViewで対応
                final String nextUrl = result.getNextUrl();
                // Posted to the UI thread before the child screen starts; its result returns as
                // REQUEST_CODE_NEO_LOGIN3.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent loginAct = new Intent(loginContext, jp.quatenex.welsalio.android.viewer.activity.login.WelsalioLoginWebViewActivity.class);
                        loginAct.putExtra("requstUrl", nextUrl);
                        int requestCode = REQUEST_CODE_NEO_LOGIN3;

                        startActivityForResult(loginAct, requestCode);
                    }
                });
            } else {
                // Unlike a null result, an unknown status keeps the session.
                showErrorMessage(errorMessage);
                return;
            }

        }
    }

    /**
     * Last step of every route: a null result or payload shows an error and clears the session;
     * otherwise RESULT_OK goes to the caller and the screen closes.
     */
    public class MyInfoListener implements MyInfoLoadTask.OnMyInfoLoadListener {

        @Override
        public void onMyInfoLoad(MyInfo myInfo) {
            hideProgressDialog(LoginActivity.this);
            if (myInfo == null || myInfo.getResult() == null) {
                String errorMessage = getResources().getString(R.string.noeid_login_error_other);
                showErrorMessage(errorMessage);
                App.clearSession();
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    LoginActivity.this.finish();
                }
            });
            return;
        }
    }

    /**
     * Success needs at least one cookie starting with NEO_CHK or NEO_SES. If none is found,
     * isRedirect decides: true shows an error and clears the session, false opens the Home tab and
     * closes this screen.
     */
    public final void handleAuthCookie(String lastPageURL, boolean isRedirect) {
        String errorMessage = getResources().getString(R.string.noeid_login_error_other);
        // The account server sets the session cookies, so they are read for its URL.
        String cookieString = CookieManager.getInstance().getCookie(WelsalioUrls.ACCOUNT_URL);
        boolean isSuccess = false;
        if (cookieString != null) {
            // Removing all spaces makes each entry start with its name, e.g. "A=1; NEO_SES=xyz"
            // splits into "A=1" and "NEO_SES=xyz", and the whole "NEO_SES=xyz" is stored under key
            // NEO_SES.
            String[] cookies = cookieString.replaceAll(" ", "").split(";");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            for (String cookie : cookies) {
                // Prefix matching means a cookie whose name only begins with these letters also
                // counts, and a later match overwrites the earlier stored value.
                if (cookie.startsWith("NEO_CHK") || cookie.startsWith("NEO_SES")) {
                    isSuccess = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    if (cookie.startsWith("NEO_CHK")) {
                        editor.putString("NEO_CHK", cookie);
                    } else if (cookie.startsWith("NEO_SES")) {
                        editor.putString("NEO_SES", cookie);
                    }
                    // commit writes synchronously, so the values are stored before MyInfoLoadTask
                    // starts.
                    editor.commit();
                }
            }
        }

        if (isSuccess) {
            runOnUiThread(new ShowLoginProgress(this));
            myInfoLoadTask = new MyInfoLoadTask(new MyInfoListener());
            myInfoLoadTask.execute();
        } else {
            if (isRedirect) {
                showErrorMessage(errorMessage);
                App.clearSession();
            } else {
                App.startMainActivity(LoginActivity.this, MainActivity.TabType.Home);
                finish();
            }
        }
    }

    public final void showErrorMessage(String message) {
        // ここでダイアログ表示
        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        args.putCharSequence("positiveButton", getText(android.R.string.ok));

        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.setArguments(args);
        dialog.setCancelable(args.getBoolean("cancelable", true));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, ".errorMessage");
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }

    /**
     * Both dialog callbacks are empty, so dismissing an error leaves the user on the login
     * buttons.
     */
    @Override
    public void onDialogClick(ChoiceDialogFragment choiceDialogFragment, int which) {

    }

    @Override
    public void onDialogCancel(ChoiceDialogFragment choiceDialogFragment) {

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Success exchanges only the access token; cancel does nothing; an error shows the generic
     * message without clearing the session.
     */
    public FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            final String token = loginResult.getAccessToken().getToken();
            loginWithOAuth("facebook", loginResult.getAccessToken().getToken(), null, null);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            String errorMessage = getResources().getString(R.string.noeid_login_error_other);
            showErrorMessage(LoginActivity.this, errorMessage);
        }
    };

    /**
     * A null result, a null g field and any status other than 7 or 9 all end in the same fixed
     * failure message.
     */
    public e.b.a.a.i.c_2 lineCallback = new e.b.a.a.i.c_2() {
        @Override
        public void a(final b_2 result) {
            if (result == null) {
                String errorMessage = "LINEとの連動に失敗しました";
                showErrorMessage(LoginActivity.this, errorMessage);
                return;
            }
            if (((e.b.a.a.e.d.b_2)result).g == null) {
                String errorMessage = "LINEとの連動に失敗しました";
                showErrorMessage(LoginActivity.this, errorMessage);
                return;
            }
            // The switch uses the enum ordinal, so it depends on the declaration order of that
            // enum's constants.
            switch (((e.b.a.a.e.d.b_2) result).b.ordinal()) {
                // status of a completed login
                case 7: {
                    final e.b.a.a.j.a_2 accessToken = ((e.b.a.a.e.d.b_2) result).g;
                    // Exchanged with provider "line", no secret, and d passed as openID.
                    loginWithOAuth("line", accessToken.b, null, (accessToken.d));
                    break;
                }

                // this status is ignored
                case 9:
                    break;
                default: {
                    String errorMessage = "error:"+ ((e.b.a.a.e.d.b_2) result).h;
                    showErrorMessage(LoginActivity.this, "LINEとの連動に失敗しました");
                }
            }


        }
    };

}
