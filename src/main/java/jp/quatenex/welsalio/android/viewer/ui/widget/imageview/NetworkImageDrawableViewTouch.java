/*
 * An a_2 subclass that fetches the image at imageUrl through an ImageLoaderConfig loader and shows
 * a default or error image around that request. Each layout pass calls loadImage(true). That call
 * skips a zero-sized view, cancels a request for a different URL, and starts a new one sized to
 * the screen. The listener then sets the drawable or a fallback and toggles two views found by id
 * in the parent. imageUrl and loader have no setters here, so callers assign these public fields
 * before layout, and detaching cancels the pending request.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.android.volley.VolleyError;

import app.ad.display.ImageDisplayType;
import app.common.base.lib.main.Styleable;
import image.loader.ImageLoaderConfig;
import d.a.a.a.a.a_2;

/**
 * サーバーから画像をとってくるためのイメージビュー
 */
public class NetworkImageDrawableViewTouch extends a_2 {
    public static final String TAG = NetworkImageDrawableViewTouch.class.getSimpleName();
    /**
     * A null or empty value makes loadImage show the error image instead of fetching.
     */
    public String imageUrl;
    /**
     * The latest request. Its url is compared on each load so the same URL is not fetched twice,
     * and the request is cancelled on a URL change or on detach.
     */
    public ImageLoaderConfig.ImageContainer currentRequest;

    public int defaultImageResId;
    public int errorImageResId;

    public Bitmap defaultBitmap;
    public Bitmap errorBitmap;

    /**
     * If this is null, loader.get throws NullPointerException, which loadImage catches and handles
     * like a failed load.
     */
    public ImageLoaderConfig loader;

    /**
     * Ids looked up through the parent view, where 0 means none. The show view takes the
     * visibility passed to setRelatedViewsVisibility, and the hide view is set GONE.
     */
    public int showViewId;
    public int hideViewId;

    /**
     * The screen size passed to the loader. Zero means not yet read, so loadImage fills both
     * fields from the default display the first time it loads.
     */
    public int displayWidth = 0;
    public int displayHeight = 0;

    // 画像ロード時にGIFアニメーションを有効化するかどうか。
    public boolean gifAnimationEnabled;

    public NetworkImageDrawableViewTouch(Context context) {
        this(context, null);
    }

    public NetworkImageDrawableViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageDrawableViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A view built in code has no attributes, so all resource ids stay 0 until the setters are
        // used.
        if (attrs == null) {
            return;
        }

        // イメージビューに設定した属性値を読み込み
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ScalingNetworkImageView,
                        defStyle, 0);
        TypedValue outValue = new TypedValue();
        // getValue only succeeds for an attribute that is present, so a missing entry leaves the
        // id at 0.
        if (a.getValue(0, outValue)) {
            defaultImageResId = outValue.resourceId;
        }

        outValue = new TypedValue();
        if (a.getValue(2, outValue)) {
            errorImageResId = outValue.resourceId;
        }

        // Index 5 feeds the show view and index 4 the hide view, with 0 when the attribute is
        // absent.
        showViewId = a.getResourceId(5, 0);
        hideViewId = a.getResourceId(4, 0);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        defaultBitmap = bitmap;
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setErrorImageBitmap(Bitmap bitmap) {
        errorBitmap = bitmap;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    /**
     * Image を読みこみます。
     */
    public final void loadImage(final boolean deferred) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Before the first layout both sizes are 0. Returning here leaves the load to the onLayout
        // call that follows. A view with only one zero side still loads.
        if (viewWidth == 0 && viewHeight == 0) {
            return;
        }

        // With no URL, any pending request is cancelled and errorBitmap is shown, otherwise
        // errorImageResId, otherwise nothing. Related views are hidden only in the last two cases.
        if (TextUtils.isEmpty(imageUrl)) {
            if (currentRequest != null) {
                currentRequest.cancel();
                currentRequest = null;
            }
            if (errorBitmap != null) {
                setImageBitmap(errorBitmap);
            } else {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                } else {
                    setImageBitmap(null);
                }
                setRelatedViewsVisibility(View.GONE);
            }
            return;
        }

        // A request for another URL is cancelled and the default image stands in while the new one
        // loads. The same URL returns early, so repeated layouts do not restart it.
        if (currentRequest != null && currentRequest.url != null) {
            if (currentRequest.url.equals(imageUrl)) {
                // 同じURLを読み込み中なら何もしない
                return;
            }
            // URLが既に設定されていたら前のリクエストをキャンセル
            currentRequest.cancel();
            if (defaultBitmap != null) {
                setImageBitmap(defaultBitmap);
            } else {
                if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                } else {
                    setImageBitmap(null);
                }
                setRelatedViewsVisibility(View.GONE);
            }
        }

        // The full screen size is read once and cached, so later loads reuse the same target size.
        if (displayWidth <= 0 || displayHeight <= 0) {
            Display disp = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            displayWidth = disp.getWidth();
            displayHeight = disp.getHeight();
        }

        try {
            // The new container replaces currentRequest, and its url drives the duplicate check on
            // the next layout.
            currentRequest = loader.get(getContext(), imageUrl,
                new ImageLoaderConfig.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (errorBitmap != null) {
                            setDisplayType(ImageDisplayType.NONE); // エラー画像は等倍で表示する
                            setImageBitmap(errorBitmap);
                        } else {
                            if (errorImageResId != 0) {
                                setDisplayType(ImageDisplayType.NONE); // エラー画像は等倍で表示する
                                setImageResource(errorImageResId);
                            } else {
                                setImageBitmap(null);
                            }
                            setRelatedViewsVisibility(View.GONE);
                        }
                    }
    
                    @Override
                    public void onResponse(final ImageLoaderConfig.ImageContainer response, boolean isImmediate) {
                        // An immediate response can arrive inside this call, during onLayout when
                        // deferred is true. It is reposted and replayed as non-immediate, so the
                        // image is set after layout finishes.
                        if (isImmediate && deferred) {
                            // レイアウト中は、すべてのイベント処理が終わった後に表示。
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

                        // With no drawable, the default bitmap or default resource is shown. If
                        // there is neither, the current image and related views are left as they
                        // are.
                        if (response.drawable != null) {
                            setImageDrawable(response.drawable);
                            setRelatedViewsVisibility(View.VISIBLE);
                        } else if (defaultBitmap != null) {
                            setImageBitmap(defaultBitmap);
                        } else if (defaultImageResId != 0) {
                            setImageResource(defaultImageResId);
                            setRelatedViewsVisibility(View.GONE);
                        }
                    }
                }, displayWidth, displayHeight, gifAnimationEnabled);
        } catch (NullPointerException e) { // ローダーが null の場合でも対応
            if (errorBitmap != null) {
            	setDisplayType(ImageDisplayType.NONE); // エラー画像は等倍で表示する
            	setImageBitmap(errorBitmap);
            } else if (errorImageResId != 0) {
            	setDisplayType(ImageDisplayType.NONE); // エラー画像は等倍で表示する
                setImageResource(errorImageResId);
                setRelatedViewsVisibility(View.GONE);
            } else {
            	setImageBitmap(null);
            }
        }
    }

    /**
     * normal visible/gone control.
     * @param visibility
     */
    public final void setRelatedViewsVisibility(int visibility) {
        // findViewById on the parent also searches its descendants, so the related views may sit
        // anywhere under the parent. Without a parent nothing changes.
        ViewParent parent = getParent();
        if (parent != null) {
            if (showViewId != 0) {
                View show = ((View) parent).findViewById(showViewId);
                if (show != null) {
                    show.setVisibility(visibility);
                }
            }
            if (hideViewId != 0) {
                View hide = ((View) parent).findViewById(hideViewId);
                if (hide != null) {
                    // The hide view is set GONE whatever visibility was passed, including VISIBLE.
                    hide.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Redrawing after each state change lets state-dependent drawables show their new state.
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling keeps a late callback from setting an image on a detached view. Clearing
        // currentRequest means the next layout after reattaching starts a fresh load.
        if (currentRequest != null) {
            currentRequest.cancel();
            setImageBitmap(null);
            currentRequest = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass retries the load, and the URL check in loadImage stops a repeat while
        // the same request is held.
        loadImage(true);
    }

    /**
     * Gif 画像のアニメーションを有効にするかを設定します。
     * @param gifAnimationEnabled
     */
    public void setGifAnimationEnabled(boolean gifAnimationEnabled) {
        this.gifAnimationEnabled = gifAnimationEnabled;
    }
}
