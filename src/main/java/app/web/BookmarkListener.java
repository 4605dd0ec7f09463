package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import app.media.TagEditFragment;
import app.webbridge.JsBridge;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;

/**
 * Base of the in-app browsers: owns the BridgeWebView and the container it sits in, the page's
 * bookmark state and the tag editor shown after a bookmark is added. It receives the page's bridge
 * events that leave the screen (links, maps) and whether the page can be bookmarked.
 */
public abstract class BookmarkListener extends AppCompatActivity implements BridgeWebView.NavigationListener,
        BridgeWebView.HostActivityListener, UrlRouter.ToggleListener {

    public BridgeWebView webView;
    /** Holds the web view; its parent is the content view, where the overlays go. */
    public ViewGroup container;
    public JsBridge jsBridge;
    /** Server id of the page's bookmark, null while unknown or not bookmarked. */
    public Long bookmarkId;
    /** While true, a fling does not close the screen. */
    public boolean flingBlocked;

    /**
     * Sets the star's checked state.
     */
    public abstract void setStarChecked(boolean checked);

    /**
     * false disables the star: the page cannot be bookmarked, or its state is unknown.
     */
    public abstract void onFavoriteStateChanged(boolean enabled);

    /**
     * Builds the web view inside its container. It must run before setContentView, since the
     * web view may request a window feature.
     */
    public void createWebView() {
        // Built with this activity as its context. BridgeWebView casts its context to this class,
        // so this only works inside a subclass.
        webView = new BridgeWebView(this);
        // Taken from the web view, so the activity and the web view share one bridge instance.
        jsBridge = webView.getJsBridgeExecuter();
        container = new FrameLayout(this);
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets up the web view, building it first if needed, and hands the session cookies to it.
     */
    public void initWebView() {
        // Lets a subclass call createWebView early, before setContentView, without the view being
        // built twice.
        if (webView == null) {
            createWebView();
        }
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(App.getUserAgent());
        // The page script and its bridge need JavaScript.
        settings.setJavaScriptEnabled(true);
        // The page is laid out at its own viewport width, then zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie manager is set to accept cookies before the app's cookies are synced into it.
        App.getInstance().syncCookies(cookieManager);
    }

    /**
     * Sets the default content view: the container, filling the screen, in a frame that takes the
     * overlays (progress, error, tag editor).
     */
    public void initViews() {
        FrameLayout root = new FrameLayout(this);
        // The container must already exist. A view that already has a parent can't be added again,
        // so this runs once per container.
        root.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    /**
     * Shows the tag editor in the view with the given id, or removes it. Showing puts it on the
     * back stack, so Back closes it first.
     */
    public void setTagEditVisible(boolean visible, int containerId) {
        String tag = TagEditFragment.class.getSimpleName();
        FragmentManager fm = getSupportFragmentManager();
        // Can be null. Visibility is then left alone and only the fragment changes.
        View space = findViewById(containerId);
        if (visible) {
            if (space != null) {
                space.setVisibility(View.VISIBLE);
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.tag_edit_fragment_enter, R.anim.tag_edit_fragment_exit,
                    R.anim.tag_edit_fragment_enter, R.anim.tag_edit_fragment_exit);
            // The tag lets the hide branch find the same fragment again.
            ft.replace(containerId, new TagEditFragment(), tag);
            ft.addToBackStack(tag);
            // Allows running after onSaveInstanceState without throwing. The change may then be
            // lost when the state is restored.
            ft.commitAllowingStateLoss();
        } else {
            Fragment editFragment = fm.findFragmentByTag(tag);
            if (editFragment != null) {
                // The inclusive pop removes the editor's entry and every entry above it.
                fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (space != null) {
                    // Hidden only when an editor was found; otherwise the space stays as it is.
                    space.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * null means the state is unknown and disables the star.
     */
    public void setFavoriteState(Boolean favorite) {
        // The star's checked state is left untouched here.
        if (favorite == null) {
            onFavoriteStateChanged(false);
        } else {
            setStarChecked(favorite);
        }
    }

    public void setBookmarkId(Long bookmarkId) {
        // null means not bookmarked, or not yet known.
        this.bookmarkId = bookmarkId;
    }

    /**
     * The page's answer to whether it can be bookmarked.
     */
    @Override
    public void onToggle(boolean on) {
        onFavoriteStateChanged(on);
    }

    @Override
    public void onExternalUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits the target to activities that accept links from a browser.
            // EXTRA_APPLICATION_ID lets a browser reuse one window for links from this app.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            // When no app takes the link, nothing happens.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onOpenUrl(String url, Intent intent) {
        // The given intent is started as is; url is not used here.
        startActivity(intent);
    }

    @Override
    public void openNextContent(String url) {
        // A site link opens a new browser screen on top of this one.
        startActivity(WelsalioWebViewFacadeActivity.createIntent(this, url));
    }

    @Override
    public void openGeoUrl(String url) {
        try {
            // Left to whatever app handles the URL; nothing happens when there is none.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
