/*
 * An ImageView that loads imageUrl through a RetryImageLoader and switches both image and scale
 * type between default, result and error states. load sets the URL and loader and starts loading,
 * and each later layout calls loadImage(true) again, which skips a duplicate URL. A linked view is
 * made visible when a bitmap arrives and hidden otherwise. The setImage overrides set skipLayout,
 * so requestLayout can drop the layout request that follows an image change when width and height
 * are both fixed.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import app.common.base.lib.main.Styleable;
import app.image.retry.RetryImageLoader;

/**
 * サーバーから画像をとってくるためのイメージビュー
 */
public class ScalingNetworkImageView extends ImageView {
    public static final String TAG = ScalingNetworkImageView.class.getSimpleName();
    /**
     * An attribute value n picks entry n, so 3 gives FIT_CENTER. Values above 7 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final ScaleType[] scaleTypes =
                    new ScaleType[] { ScaleType.MATRIX, ScaleType.FIT_XY,
                                    ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END,
                                    ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };
    public RetryImageLoader imageLoader;
    public String imageUrl;
    public ImageLoader.ImageContainer currentRequest;

    public int linkedViewId;
    /**
     * Holds the last hasImage passed to updateLinkedViewVisibility, even when no linked view was
     * found.
     */
    public boolean linkedViewVisible = false;
    /**
     * Set by each image setter while not detached and cleared by the next requestLayout, so only
     * the first layout request after an image change can be skipped.
     */
    public boolean skipLayout = false;
    /**
     * True from a detach that cancelled a request until the next requestLayout. While it is true,
     * the image setters leave skipLayout alone.
     */
    public boolean detached = false;

    public ScalingNetworkImageView(Context context) {
        this(context, null);
    }

    public ScalingNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalingNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // All three scale types start as the view's current scale type, so any attribute left out
        // keeps that setting.
        defaultScaleType = getScaleType();
        resultScaleType = defaultScaleType;
        errorScaleType = defaultScaleType;

        if (attrs == null) {
            return;
        }

        // イメージビューに設定した属性値を読み込み
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ScalingNetworkImageView,
                        defStyle, 0);
        TypedValue outValue = new TypedValue();
        if (a.getValue(0, outValue)) {
            defaultImageResId = outValue.resourceId;
        }

        outValue = new TypedValue();
        if (a.getValue(2, outValue)) {
            errorImageResId = outValue.resourceId;
        }

        // Index 6 sets the result scale type, 1 the default and 3 the error one. -1 marks a
        // missing attribute.
        int index = a.getInt(6, -1);
        if (index >= 0)
            resultScaleType = scaleTypes[index];
        index = a.getInt(1, -1);
        if (index >= 0)
            defaultScaleType = scaleTypes[index];
        index = a.getInt(3, -1);
        if (index >= 0)
            errorScaleType = scaleTypes[index];
        // The linked view id, or 0 when none is set, in which case updateLinkedViewVisibility only
        // records the flag.
        linkedViewId = a.getResourceId(5, 0);
    }

    /**
     * set image URL and image loader
     */
    public void load(String url, RetryImageLoader loader) {
        this.imageUrl = url;
        this.imageLoader = loader;
        // deferred is false here, so a cached response is applied at once. If the view has no size
        // yet, loadImage returns and the first onLayout performs the load.
        loadImage(false);
    }

    /**
     * default image view.
     */
    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public int defaultImageResId;

    public ScaleType resultScaleType;

    /**
     * default scale type
     */
    public ScaleType defaultScaleType;

    /**
     * error scale type
     */
    public ScaleType errorScaleType;

    public void setResultScaleType(ScaleType resultScaleType) {
        this.resultScaleType = resultScaleType;
    }

    public void setDefaultScaleType(ScaleType defaultScaleType) {
        this.defaultScaleType = defaultScaleType;
    }

    public void setErrorScayleType(ScaleType errorScaleType) {
        this.errorScaleType = errorScaleType;
    }

    /**
     * error view.
     */
    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    public int errorImageResId;

    /**
     * load image.
     * @param deferred
     */
    public final void loadImage(final boolean deferred) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (viewWidth == 0 && viewHeight == 0) {
            return;
        }

        // With no URL, the pending request is cancelled and the error image is shown with
        // errorScaleType, or the image is cleared. The linked view is hidden in both cases.
        if (TextUtils.isEmpty(imageUrl)) {
            if (currentRequest != null) {
                currentRequest.cancelRequest();
                currentRequest = null;
            }
            if (errorImageResId != 0) {
                setScaleType(errorScaleType);
                setImageResource(errorImageResId);
            } else {
                // Valid image urlがない or exception
                setImageBitmap(null);
            }
            updateLinkedViewVisibility(false);
            return;
        }

        // The URL of the pending request is compared with the new one to skip a duplicate load.
        if (currentRequest != null && currentRequest.getRequestUrl() != null) {
            if (currentRequest.getRequestUrl().equals(imageUrl)) {
                // 同じURLを読み込み中なら何もしない
                return;
            }
            // URLが既に設定されていたら前のリクエストをキャンセル
            currentRequest.cancelRequest();
            // Until the new URL loads, the default image with defaultScaleType stands in.
            if (defaultImageResId != 0) {
                setScaleType(defaultScaleType);
                setImageResource(defaultImageResId);
            } else {
                setImageBitmap(null);
            }
            updateLinkedViewVisibility(false);
        }

        try {
            currentRequest =
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.getMessage() != null) {
                            error.getMessage();
                        }
                        // Each failure shows the error image in errorScaleType, or clears the
                        // image, and then hides the linked view.
                        if (errorImageResId != 0) {
                            setScaleType(errorScaleType);
                            setImageResource(errorImageResId);
                        } else {
                            // Valid image urlがない or exception
                            setImageBitmap(null);
                        }
                        updateLinkedViewVisibility(false);
                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        // An immediate, cached response during layout is reposted and replayed as
                        // non-immediate, so the scale type and bitmap change after onLayout
                        // returns.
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
                        // A null bitmap with no default resource leaves the previous image and
                        // linked view unchanged.
                        if (response.getBitmap() != null) {
                            setScaleType(resultScaleType);
                            setImageBitmap(response.getBitmap());
                            updateLinkedViewVisibility(true);
                        } else if (defaultImageResId != 0) {
                            setScaleType(defaultScaleType);
                            setImageResource(defaultImageResId);
                            updateLinkedViewVisibility(false);
                        }
                    }
                });
        } catch (NullPointerException e) {
            if (errorImageResId != 0) {
                setImageResource(errorImageResId);
                setScaleType(errorScaleType);
                updateLinkedViewVisibility(false);
            } else {
                setImageBitmap(null);
            }
        }
    }

    /**
     * normal visible/gone control.
     * @param hasImage
     */
    public final void updateLinkedViewVisibility(boolean hasImage) {
        ViewParent parent = getParent();
        if (parent != null) {
            if (linkedViewId != 0) {
                View linked = ((View) parent).findViewById(linkedViewId);
                if (linked != null) {
                    // Hiding uses INVISIBLE, so the linked view keeps its space. A view that is
                    // already GONE or INVISIBLE is left unchanged.
                    if (hasImage) {
                        linked.setVisibility(View.VISIBLE);
                    } else if((linked.getVisibility() == View.VISIBLE)) {
                        linked.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        linkedViewVisible = hasImage;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // detached is set before setImageBitmap(null), so that call does not arm skipLayout and
        // the next layout request passes through.
        if (currentRequest != null) {
            currentRequest.cancelRequest();
            detached = true;
            setImageBitmap(null);
            currentRequest = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout retries the load, and loadImage returns early while a request for the same
        // URL is held.
        loadImage(true);
    }

    @Override
    public void requestLayout() {
        // 幅・高さとも固定サイズなら、画像の差し替えによる再レイアウトを省く
        boolean flexibleLayout = true;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Skipping is allowed only when both width and height are fixed sizes. For example,
            // 100 by 100 pixels with skipLayout true drops the request, while a WRAP_CONTENT width
            // always passes it on.
            if ((lp.width != ViewGroup.LayoutParams.FILL_PARENT && lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT)
                && (lp.height != ViewGroup.LayoutParams.FILL_PARENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                flexibleLayout = false;
            }
        }

        if (flexibleLayout || skipLayout == false) {
            super.requestLayout();
        }
        // Both flags reset on every call, whether or not the request was passed on.
        skipLayout = false;
        detached = false;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Arms skipLayout so any layout request ImageView makes for the new bitmap can be dropped
        // when the size is fixed.
        if (detached == false) {
            skipLayout = true;
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (detached == false) {
            skipLayout = true;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Resource images arm the same flag, because the default and error images are set by
        // resource id.
        if (detached == false) {
            skipLayout = true;
        }
        super.setImageResource(resId);
    }
}
