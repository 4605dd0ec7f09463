/*
 * Shows the image full screen in three steps. The host calls setSourceImage before adding the
 * fragment. onAttach measures the status bar and, if needed, the thumbnail's rect. onCreateView
 * starts the zoomable view loading the original image and animates a plain image view from the
 * thumbnail's rect to the fitted screen rect. close() runs the reverse animation, sized to the
 * current zoom, and then calls remove(), which shows the thumbnail and action bar again and pops
 * the back stack entry. Only the URL, bitmap and sizes survive a recreate; the thumbnail and its
 * rect do not, so a restored fragment opens and closes without animation.
 */
package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.ad.display.ImageDisplayType;
import app.ad.touch.ImageTouchListener;
import app.navigation.animation.RectTransitionAnimation;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.NetworkImageDrawableViewTouch;

/**
 * Full-screen, zoomable view of one image (a feed photo). It grows from the tapped thumbnail,
 * loads the original image over the thumbnail's bitmap, and shrinks back to the thumbnail when
 * tapped or on back. The host adds it on its back stack, and closing pops that entry.
 */
public class ImageDetailFragment extends Fragment {

    public static final String TAG = ImageDetailFragment.class.getSimpleName();

    public ViewGroup rootView;
    /**
     * A plain image of the thumbnail's bitmap that is animated between the thumbnail's rect and
     * the screen; it covers the zoomable view during both animations.
     */
    public ImageView transitionView;
    public NetworkImageDrawableViewTouch imageView;
    /**
     * Non-null once the enter animation has been started; onCreateView checks it so a recreated
     * view does not start the enter animation again.
     */
    public Animation enterAnimation;
    /**
     * Non-null once closing has begun; close() returns early while it is set.
     */
    public Animation exitAnimation;
    public ImageView thumbnailView;
    public String originalImageUrl;
    /**
     * The thumbnail's bounds in the fragment container's coordinates, which start below the status
     * bar.
     */
    public Rect sourceRect;
    public Bitmap initialBitmap;
    /**
     * Image size used to fit the image into the screen; a size of zero or less makes
     * computeDisplayRect return null and turns off the animations.
     */
    public int intrinsicWidth;
    public int intrinsicHeight;
    /**
     * The top of the window's visible frame, measured in onAttach and taken off the display height
     * when the fitted rect is computed.
     */
    public int statusBarHeight;
    /**
     * True after a recreate: the thumbnail is gone, so open and close are not animated.
     */
    public boolean restoredFromState;
    /**
     * Makes remove() run once, even when the exit animation's end and another path both call it.
     */
    public boolean removed;

    /**
     * Sets the thumbnail the view grows from and the image to show. A null sourceRect is measured
     * from the thumbnail when the fragment is attached.
     */
    public void setSourceImage(ImageView thumbnailView, String originalImageUrl, Rect sourceRect, Bitmap initialBitmap, int intrinsicWidth, int intrinsicHeight) {
        // setThumbnailVisible only touches the current thumbnail, so a replaced thumbnail is given
        // its alpha back here, or it would stay hidden.
        if (this.thumbnailView != null && this.thumbnailView != thumbnailView) {
            this.thumbnailView.setAlpha(1);
        }
        this.thumbnailView = thumbnailView;
        this.originalImageUrl = originalImageUrl;
        this.sourceRect = sourceRect;
        this.initialBitmap = initialBitmap;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Rect frame = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame starts below the status bar, so its top is the status bar height.
        statusBarHeight = frame.top;
        if (sourceRect == null && thumbnailView != null) {
            Rect rect = new Rect();
            // getGlobalVisibleRect gives window coordinates; for example, a thumbnail whose top is
            // at 300 with a 60 pixel status bar gets a top of 240 after the offset.
            thumbnailView.getGlobalVisibleRect(rect);
            // the container starts below the status bar
            rect.offset(0, -statusBarHeight);
            sourceRect = rect;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // thumbnailView and sourceRect are not saved, so after a recreate they are null and
        // restoredFromState turns the animations off.
        if (savedInstanceState != null) {
            originalImageUrl = savedInstanceState.getString("EXTRA_OriginalImageUrl");
            initialBitmap = savedInstanceState.getParcelable("EXTRA_InitialBitmap");
            intrinsicWidth = savedInstanceState.getInt("EXTRA_IntrinsicWidth");
            intrinsicHeight = savedInstanceState.getInt("EXTRA_IntrinsicHeight");
            restoredFromState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.feed_image_detail_fragment, container, false);
        transitionView = (ImageView) rootView.findViewById(R.id.transition_imageview);
        imageView = (NetworkImageDrawableViewTouch) rootView.findViewById(R.id.detail_imageview);

        if (initialBitmap != null) {
            transitionView.setImageBitmap(initialBitmap);
            // The thumbnail's bitmap stands in while the original loads, and if it fails.
            imageView.setDefaultImageBitmap(initialBitmap);
            imageView.setErrorImageBitmap(initialBitmap);
            imageView.setImageBitmap(initialBitmap);
        } else {
            // With no thumbnail bitmap, a drawable resource is used when the original fails to
            // load.
            imageView.setErrorImageResId(R.drawable.pre_noimage);
        }
        imageView.setDisplayType(ImageDisplayType.FIT_TO_SCREEN);
        imageView.setSingleTapListener(new ImageTouchListener() {
            @Override
            public void onSingleTap() {
                close();
            }
        });
        // The URL and loader are set before loadImage, which uses them to fetch the original
        // image.
        imageView.imageUrl = originalImageUrl;
        imageView.loader = App.getInstance().secondaryRequester;
        imageView.gifAnimationEnabled = true;
        imageView.loadImage(false);

        transitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys return false and are passed on.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // The back key is consumed on both down and up, and close() runs only on up, so
                // one press closes once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    close();
                }
                return true;
            }
        });
        // The key listener only gets back presses while the root view has focus.
        rootView.requestFocus();

        setActionBarVisible(false);
        // A hole ratio of 1.0 gives the rect the unzoomed image fills on screen.
        Rect screenRect = computeDisplayRect(intrinsicWidth, intrinsicHeight, 1.0f);
        // Without a source rect or a fitted rect there is nothing to animate between, so the
        // thumbnail is just hidden and the zoomable view shows at once.
        if (enterAnimation == null && !restoredFromState && sourceRect != null && screenRect != null) {
            // close() animates out only when the background is a TransitionDrawable, which this
            // line puts in place; its 200 ms fade matches the grow animation.
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_fade_out_transition));
            enterAnimation = new RectTransitionAnimation(transitionView, 200, sourceRect, screenRect);
            enterAnimation.setAnimationListener(enterAnimationListener);
            transitionView.startAnimation(enterAnimation);
            ((TransitionDrawable) rootView.getBackground()).startTransition(200);
        } else {
            setThumbnailVisible(false);
        }
        return rootView;
    }

    /**
     * While growing, only the transition view is shown; at the end the zoomable view takes its
     * place. The null checks cover a view destroyed before the end, since onDestroyView clears the
     * fields.
     */
    public final Animation.AnimationListener enterAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            imageView.setVisibility(View.INVISIBLE);
            setThumbnailVisible(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (transitionView != null) {
                transitionView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The zoomable view is hidden so that only the transition view shrinks; removal waits for the
     * end of the animation.
     */
    public final Animation.AnimationListener exitAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            remove();
        }
    };

    /**
     * Shrinks the image back onto its thumbnail, then removes the fragment. Without a thumbnail to
     * return to, it is removed at once.
     */
    public void close() {
        if (exitAnimation != null) {
            return;
        }
        if (enterAnimation != null) {
            // A running enter animation is stopped before the exit animation is started on the
            // same view.
            enterAnimation.cancel();
        }
        // The zoom scale is passed as the hole ratio so the shrink starts from the image's current
        // size. For example, on a 1080x1920 display with a 60 pixel status bar, scale 2 gives a
        // 2160x3720 hole with its left at -540 and its top at -930.
        float scale = imageView == null ? 1.0f : imageView.getScale();
        Rect displayRect = computeDisplayRect(intrinsicWidth, intrinsicHeight, scale);
        if (!restoredFromState && transitionView != null && sourceRect != null && displayRect != null
                && rootView.getBackground() instanceof TransitionDrawable) {
            exitAnimation = new RectTransitionAnimation(transitionView, 200, displayRect, sourceRect);
            exitAnimation.setAnimationListener(exitAnimationListener);
            transitionView.startAnimation(exitAnimation);
            ((TransitionDrawable) rootView.getBackground()).reverseTransition(200);
        } else {
            // With no thumbnail rect, no fitted rect or no transition background, the fragment is
            // removed at once with no animation.
            remove();
        }
    }

    public final void remove() {
        if (removed) {
            return;
        }
        removed = true;
        setThumbnailVisible(true);
        setActionBarVisible(true);
        FragmentManager fm = getFragmentManager();
        // After the state is saved, popBackStack would throw, so the back stack entry is left in
        // place.
        if (fm != null && !fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    public final void setThumbnailVisible(boolean visible) {
        if (thumbnailView != null) {
            thumbnailView.setAlpha(visible ? 1 : 0);
        }
    }

    public final void setActionBarVisible(boolean visible) {
        // Only an AppCompatActivity host has a support action bar to show or hide.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * The rect the image fills when it fits, aspect kept, a centred hole of holeRatio times the
     * screen below the status bar; null when detached or when a size is not positive.
     */
    public final Rect computeDisplayRect(float bitmapWidth, float bitmapHeight, float holeRatio) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        float holeWidth = display.getWidth() * holeRatio;
        float holeHeight = (display.getHeight() - statusBarHeight) * holeRatio;
        float holeLeft = (display.getWidth() - holeWidth) / 2;
        float holeTop = (display.getHeight() - statusBarHeight - holeHeight) / 2;
        // These checks come before the divisions below, so a zero size never divides.
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || holeWidth <= 0 || holeHeight <= 0) {
            return null;
        }
        float widthRatio = holeWidth / bitmapWidth;
        float heightRatio = holeHeight / bitmapHeight;
        // The side with the smaller ratio fills the hole, and the other side is centred. For
        // example, a 1080x1860 hole and an 800x600 image give a width ratio of 1.35 and a height
        // ratio of 3.1. The height becomes 810 and the top moves down by 525, giving (0, 525,
        // 1080, 1335).
        if (widthRatio < heightRatio) {
            float scaledHeight = widthRatio * bitmapHeight;
            holeTop += (holeHeight - scaledHeight) / 2;
            holeHeight = scaledHeight;
        } else {
            float scaledWidth = heightRatio * bitmapWidth;
            holeLeft += (holeWidth - scaledWidth) / 2;
            holeWidth = scaledWidth;
        }
        // Edges are truncated to whole pixels.
        return new Rect((int) holeLeft, (int) holeTop, (int) (holeLeft + holeWidth), (int) (holeTop + holeHeight));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The thumbnail and its rect are views of the host and are not saved; a restored fragment
        // has neither.
        outState.putString("EXTRA_OriginalImageUrl", originalImageUrl);
        outState.putParcelable("EXTRA_InitialBitmap", initialBitmap);
        outState.putInt("EXTRA_IntrinsicWidth", intrinsicWidth);
        outState.putInt("EXTRA_IntrinsicHeight", intrinsicHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (enterAnimation != null) {
            enterAnimation.cancel();
        }
        if (exitAnimation != null) {
            exitAnimation.cancel();
        }
        // The thumbnail and action bar are shown again here too, for when the view is destroyed
        // without remove() being called.
        setThumbnailVisible(true);
        setActionBarVisible(true);
        if (imageView != null && imageView.currentRequest != null) {
            // The original image stops loading once its view is going away.
            imageView.currentRequest.cancel();
        }
        // Both animation listeners and close() check these fields for null after the view is gone.
        rootView = null;
        transitionView = null;
        imageView = null;
        super.onDestroyView();
    }
}
