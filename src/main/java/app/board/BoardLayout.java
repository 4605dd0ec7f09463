/*
 * Builds a board screen's views in code on an activity: a top bar with a centred bold title over a
 * background, and a WebView with a reload error view stacked over it in one FrameLayout. The title
 * and background come from info, so info must be set before createTopBar. webViewClient is read
 * when createWebView runs, so it must be set before that call. The WebView's chrome client shows
 * page JavaScript alerts as native dialogs and passes file chooser requests to the activity,
 * keeping the page's callback in fileCallbackArray.
 */
package app.board;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.board.model.BoardInfo;
import app.net.Logger;
import notice.ui.ReloadErrorView;
import app.notice2.NoticeDrawables;
import app.bookmark.util.BookmarkUtils;

public class BoardLayout {
    
    public Activity activity = null;
    public WebView webView = null;
    public WebViewClient webViewClient = null;
    /**
     * Read by createTopBar without a null check, so leaving it null makes that call throw
     * NullPointerException.
     */
    public BoardInfo info = null;
    public Logger logger = new Logger("LAN-Board");
    public LinearLayout topContainer = null;
    /* 오류 화면 */
    public ReloadErrorView reloadView = null;
    public ValueCallback<Uri> fileCallback = null;
    /**
     * Set by onShowFileChooser to the callback that receives the chosen file URIs; a later request
     * replaces it.
     */
    public ValueCallback<Uri[]> fileCallbackArray = null;
    
    
    public BoardLayout(Activity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Joins key and value with no encoding, so ("page", "2") gives "page=2".
     */
    public final String createParam(String key, String value) {
        return key + "=" + value;
    }
    
    public void createTopBar(LinearLayout container) {
        
        String headerTitle = this.info.headerTitle;
        int headerResId = this.info.headerResId;
        Drawable background = null;
        // A headerResId of 0 means no theme image; an id that does not resolve is treated the same
        // way and also falls back to the bundled image.
        if (headerResId != 0) {
            try {
                background = activity.getResources().getDrawable(headerResId);
            } catch (Resources.NotFoundException e) {
                background = null;
            }
        }
        int width = 0;
        double height = 0;
        int fontColor = 0;
        RelativeLayout.LayoutParams params = null;
        
        width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Height in dp, converted to pixels by dpToPx, so the bar keeps the same physical height
        // on any screen density; its width fills the container.
        height = 42.67; 

        params = new RelativeLayout.LayoutParams(width, BookmarkUtils.dpToPx(activity, height));
        RelativeLayout topbar = new RelativeLayout(activity);

        // 테마이미지가 없으면 기본이미지로 구성
        if (background == null) {
            background = NoticeDrawables.loadNoticeDrawable(activity, "images/img_topbar_bg.9.png");
        }
        topbar.setBackgroundDrawable(background);
        
        width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The WRAP_CONTENT constant is held in the double and cast back to int when the title
        // params are built, which keeps its value.
        height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                width, (int) height);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        fontColor = Color.parseColor("#ffffff");
        TextView nameText = new TextView(activity);
        nameText.setText(headerTitle);
        // setTextSize with a bare float uses scaled pixels (sp), so the title follows the user's
        // font scale.
        nameText.setTextSize(18.67f);
        nameText.setTextColor(fontColor);
        nameText.setTypeface(null, Typeface.BOLD);
        nameText.setShadowLayer(1, 0, 1, Color.parseColor("#181E2A"));
        topbar.addView(nameText, textParams);

        container.addView(topbar, params);

    }
    
    
    
    @SuppressLint("SetJavaScriptEnabled")
    public final void createWebView(LinearLayout container) {
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        FrameLayout layer = new FrameLayout(activity);

        // Each call creates a new WebView and replaces the field, so only the most recent view is
        // reachable through webView.
        webView = new WebView(activity);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        webView.setWebChromeClient(new BoardChromeClient());
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        LinearLayout.LayoutParams wparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layer.addView(webView, wparams);
        
        reloadView = new ReloadErrorView(activity);
        FrameLayout.LayoutParams rparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added after the WebView so it is drawn on top of it in the FrameLayout; it stays GONE
        // until something shows it.
        layer.addView(reloadView, rparams);
        reloadView.setReloadOnClickListener(new ReloadClickListener(this));
        reloadView.setVisibility(View.GONE);
        
        container.addView(layer, params);
    }


    /**
     * Inner class, so it reads the enclosing activity, logger and fileCallbackArray fields.
     */
    public class BoardChromeClient extends WebChromeClient {
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog is built on the parent activity, or on the board activity itself when it
            // has none. When that one is finishing or restricted, it returns false so the WebView
            // handles the alert itself.
            Activity activ = activity.getParent() != null ? activity.getParent() : activity;
            if (activ == null || activ.isFinishing() || activ.isRestricted()) {
                return false;
            }
            try {
                new AlertDialog.Builder(activ) 
                .setMessage(message) 
                .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
                @Override
                public void onClick(DialogInterface dialog, int which) { 
                    // Confirming releases the page's script, which is blocked until the alert is
                    // answered.
                    result.confirm(); 
                } 
                }) 
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing with back or by touching outside reports a cancel to the page
                    // instead of a confirm.
                    result.cancel();
                }
                })
                .setCancelable(true) 
                .create() .show() ; 
            } catch (Exception e) {
            }
            // Returning true tells the WebView this client handles the alert and will answer
            // through result.
            return true;
        }
        
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            logger.debug("onShowFileChooser ");
            // Below API 21 it returns false, so the WebView falls back to its own default chooser
            // handling.
            if (Build.VERSION.SDK_INT >= 21) {

                fileCallbackArray = filePathCallback;

                if (activity != null)
                    activity.startActivityForResult(fileChooserParams.createIntent(), 100);

                return true;
            }
            return false;
        } 
      
    }    

}
