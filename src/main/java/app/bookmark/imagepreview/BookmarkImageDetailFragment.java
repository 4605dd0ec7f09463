/*
 * Shows bookmarked images in a full-screen pager that grows out of a list thumbnail with a
 * rectangle animation and shrinks back into it on close. A caller gives the thumbnail through
 * setSourceImage or setTransitionSource before the fragment attaches; onAttach then turns the
 * thumbnail's on-screen rect into coordinates below the status bar. onCreateView builds the pager,
 * animates from that rect to a fitted display rect, and restarts a cursor loader; onLoadFinished
 * then selects the page whose row matches serverId. close either plays the reverse animation or
 * calls exitAnimationListener.onAnimationEnd directly, which hides the fragment and scrolls the
 * list to the page being viewed. The bitmap, its size, the URL, the server id and the shown flag
 * go through onSaveInstanceState and come back in onCreate and onCreateView.
 */
package app.bookmark.imagepreview;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import app.bookmark.util.BookmarkUtils;
import app.bookmark.loader2.BookmarkQuery;
import app.navigation.animation.AnimationSequencer;
import app.navigation.animation.RectTransitionAnimation;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.list.dialog.BookmarkListFragment;
import app.viewer.callback.ItemListener;
import app.ad.touch.ImageTouchListener;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.NetworkImageDrawableViewTouch;
import app.ad.bitmap.BitmapAdDrawable;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio.BookmarkDataKey;

/**
 * Serves as its own loader callbacks for the bookmark cursor and as its own page-change listener;
 * the page callbacks are empty, so the current page is read from viewPager.getCurrentItem() when
 * the fragment closes.
 */
public class BookmarkImageDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {

    public static final String TAG = BookmarkImageDetailFragment.class.getSimpleName();
    public ViewPager viewPager;
    public ViewGroup rootView;
    public ImageView transitionView;
    public Animation enterAnimation;
    public Animation exitAnimation;
    /**
     * True while a thumbnail source is set; onCreateView reads it to choose between loading the
     * pager and running the exit end at once, and it is saved with the instance state.
     */
    public boolean isShown = true;
    public ImageView thumbnailView;
    public BookmarkPagerAdapter pagerAdapter;
    // bitmap情報
    public String originalImageUrl;
    /**
     * -1 means no bookmark; onLoadFinished looks this id up in the cursor to pick the first page.
     */
    public long serverId = -1;
    /**
     * Drawn in transitionView during the animations and handed to the pager adapter as the first
     * image.
     */
    public Bitmap initialBitmap;
    // アニメーション元Rect
    public Rect sourceRect;
    // アニメーション先の幅・高さ
    public int intrinsicWidth;
    public int intrinsicHeight;
    /**
     * Top of the window's visible frame, captured in onAttach only when the source rect is
     * measured there; otherwise it stays 0. computeDisplayRect subtracts it so both rects use the
     * same coordinates.
     */
    public int statusBarHeight;
    /**
     * List position passed in the arguments; used to scroll the list on close when the media type
     * is not PHOTO.
     */
    public int requestedPosition = 0;
    /**
     * Pager index where the loaded cursor held serverId; close and the exit listener compare the
     * current page with it to tell whether the user paged away.
     */
    public int loadedPosition = 0;
    public BookmarkDataKey dataKey;
    /**
     * True when onCreate read saved state; close then skips the shrink animation.
     */
    public boolean restoredFromState = false;

    /**
     * Cancels and clears both animations, so onCreateView (which checks enterAnimation for null)
     * builds a new enter animation and close does not return early on a stale exit animation. The
     * old thumbnail gets alpha 1 back so it is not left hidden. isShown ends true only when a
     * thumbnail is given, so passing all nulls, as onDestroyView does, resets everything.
     */
    public final void setTransitionSource(ImageView thumbnailView, String originalImageUrl, Rect sourceRect, Bitmap initialBitmap, int intrinsicWidth, int intrinsicHeight) {
        if (enterAnimation != null) {
            enterAnimation.cancel();
        }
        enterAnimation = null;

        if (exitAnimation != null) {
            exitAnimation.cancel();
        }
        exitAnimation = null;

        if (this.thumbnailView != null) {
            this.thumbnailView.setAlpha(1);
        }
        this.isShown = false;
        this.thumbnailView = thumbnailView;
        this.originalImageUrl = originalImageUrl;
        this.sourceRect = sourceRect;
        this.initialBitmap = initialBitmap;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
        if (thumbnailView != null) {
            this.isShown = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 初期表示に必要な情報が全部揃っている場合、これ以上の処理は不要
        if (sourceRect != null) {
            return;
        }
        if (thumbnailView != null) {
            Rect imageViewRect = new Rect();
            thumbnailView.getGlobalVisibleRect(imageViewRect);
            Rect rect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
            // status bar の高さ分だけずらす
            imageViewRect.offset(0, -1 * statusBarHeight);
            sourceRect = imageViewRect;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (savedInstanceState != null) {
            // recreate した時は、argument ではなく savedInstanceState
            // からデータを取得する
            serverId = savedInstanceState.getLong("KEY_BookmarkServerId", -1);
            originalImageUrl = savedInstanceState.getString("KEY_BookmarkOriginalImageUrl");
            restoredFromState = true;
        } else {
            serverId = args.getLong("KEY_BookmarkServerId", -1);
            originalImageUrl = args.getString("KEY_BookmarkOriginalImageUrl");
            restoredFromState = false;
        }
        requestedPosition = args.getInt("EXTRA_Position", 0);
        dataKey = args.getParcelable("BOOKMARK_BookamrkDataKey");

        if (savedInstanceState != null) { // recreate
            // データは savedInstanceState に入っている (onSaveInstanceState参照)。
            initialBitmap = savedInstanceState.getParcelable("EXTRA_InitialBitmap");
            intrinsicWidth = savedInstanceState.getInt("EXTRA_IntrinsicWidth");
            intrinsicHeight = savedInstanceState.getInt("EXTRA_IntrinsicHeight");
        }
        new StringBuilder("onCreate ").append(serverId).append(originalImageUrl)
                .append(initialBitmap).append(intrinsicWidth).append(intrinsicHeight)
                .append(savedInstanceState).toString();
    }

    @Override
    public void onDestroyView() {
        ((ItemListener) getActivity()).select(AnimationSequencer.Source.BookmarkImagePreview);
        if (this.rootView != null) {
            this.rootView.clearFocus();
            isShown = false;
        }

        setTransitionSource(null, null, null, null, 0, 0);

        super.onDestroyView();
    }

    /**
     * Alpha 0 hides the list thumbnail while the pager or the transition image stands in for it;
     * does nothing when no thumbnail is set.
     */
    public static void setThumbnailAlpha(BookmarkImageDetailFragment fragment, boolean visible) {
        if (fragment.thumbnailView != null) {
            fragment.thumbnailView.setAlpha(visible ? 1 : 0);
        }
    }

    /**
     * At start it hides the action bar, reports the hidden state to the activity and shows
     * transitionView over the invisible pager; at end it swaps them so the pager shows and the
     * thumbnail is hidden. onCreateView calls onAnimationEnd(null) when no animation can run, and
     * the null branch then does the action-bar and state work that onAnimationStart would have
     * done.
     */
    public Animation.AnimationListener enterAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            String message = "setTabHostVisibility false onAnimationStart " + animation;
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            ((ItemListener) getActivity()).setState(false, AnimationSequencer.Source.BookmarkImagePreview, false);
            setThumbnailAlpha(BookmarkImageDetailFragment.this, true);
            if (viewPager != null) {
                viewPager.setVisibility(View.INVISIBLE);
            }
            if (transitionView != null) {
                transitionView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                ((ItemListener) getActivity()).setState(false, AnimationSequencer.Source.BookmarkImagePreview, false);
            }
            String message = "animation finished." + animation;
            setThumbnailAlpha(BookmarkImageDetailFragment.this, false);
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
            if (transitionView != null) {
                transitionView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Fits the bitmap's aspect ratio, centered, inside a hole that is holeRatio of the area below
     * the status bar. Example: a 1080x1920 display, status bar 80, ratio 1 and a 400x300 bitmap
     * give a 1080x1840 hole; widthRatio 2.7 is below heightRatio 6.13, so the height becomes 810,
     * extraTop is (1840-810)/2 = 515, and the rect is (0,515,1080,1325). Returns null without an
     * activity, for a non-positive bitmap size, a non-positive hole width or a negative hole
     * height.
     */
    public final Rect computeDisplayRect(float bitmapWidth, float bitmapHeight, float holeRatio) {
        Activity attachedActivity = getActivity();
        if (attachedActivity == null) {
            return null;
        }
        Rect rect = null;
        Display display = attachedActivity.getWindowManager().getDefaultDisplay();

        float holeWidth = display.getWidth() * holeRatio;
        float holeHeight = (display.getHeight() - this.statusBarHeight) * holeRatio;

        float holeLeft = (display.getWidth() - holeWidth) / 2;
        float holeTop = (display.getHeight() - this.statusBarHeight - holeHeight) / 2;

        if (bitmapWidth <= 0 || bitmapHeight <= 0 || holeWidth <= 0 || holeHeight < 0) {
            return null;
        } else {
            float extraLeft = 0;
            float extraTop = 0;
            float widthRatio = holeWidth / bitmapWidth;
            float heightRatio = holeHeight / bitmapHeight;
            if (widthRatio < heightRatio) {
                float scaledHeight = widthRatio * bitmapHeight;
                extraTop = (holeHeight - scaledHeight) / 2;
                holeHeight = scaledHeight;
            } else {
                float scaledWidth = heightRatio * bitmapWidth;
                extraLeft = (holeWidth - scaledWidth) / 2;
                holeWidth = scaledWidth;
            }
            holeLeft += extraLeft;
            holeTop += extraTop;
            rect = new Rect((int) holeLeft, (int) holeTop, (int) (holeLeft + holeWidth), (int) (holeTop + holeHeight));
            String message = "bitmap size: " + bitmapWidth + " x " + bitmapHeight + " --> " + rect;
        }
        return rect;
    }

    /**
     * Marks the fragment hidden and shows the action bar, then returns if an exit animation
     * already exists, so repeated taps or back presses do not restart it. It animates only when
     * the state was not restored and the page is unchanged. The zoom scale of the adapter's item 0
     * is used as holeRatio, so the start rect follows the zoomed image.
     */
    public static void close(BookmarkImageDetailFragment fragment) {
        fragment.isShown = false;
        ((AppCompatActivity) fragment.getActivity()).getSupportActionBar().show();
        if (fragment.exitAnimation != null) {
            return;
        }
        // 復元後やページが変わった場合はアニメーションせずに閉じる
        if (!fragment.restoredFromState && (fragment.viewPager == null || fragment.viewPager.getCurrentItem() == fragment.loadedPosition)) {
            BookmarkPagerAdapter.BookmarkImageFragment imageFragment = (BookmarkPagerAdapter.BookmarkImageFragment) fragment.pagerAdapter.getItem(0);
            NetworkImageDrawableViewTouch imageView = imageFragment.imageView;
            float scale = imageView == null ? 1.0f : imageView.getScale();
            Rect aspRect = fragment.computeDisplayRect(fragment.intrinsicWidth, fragment.intrinsicHeight, scale);
            AnimationSet animationSet = new AnimationSet(true);
            if (fragment.transitionView != null && fragment.sourceRect != null && aspRect != null) {
                fragment.exitAnimation = new RectTransitionAnimation(fragment.transitionView, 200, aspRect, fragment.sourceRect);
                fragment.exitAnimation.setAnimationListener(fragment.exitAnimationListener);
                fragment.transitionView.startAnimation(fragment.exitAnimation);
                ((TransitionDrawable) fragment.rootView.getBackground()).reverseTransition(200);
                animationSet.addAnimation(fragment.exitAnimation);
                animationSet.start();
                return;
            }
        }
        // Every path that does not animate still runs the full exit cleanup through the listener.
        fragment.exitAnimationListener.onAnimationEnd(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the shown or hidden state across recreation, which decides below whether to load
        // or to close at once.
        if (savedInstanceState != null) {
            isShown = savedInstanceState.getBoolean("EXTRA_IsShown");
        }
        // Inflated without a parent; the fragment manager attaches the returned view.
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.bookmark_image_detail_pager_fragment, null, false);
        new StringBuilder("onCreateView detail: ").append(rootLayout.getTag()).append(container).append(isShown).toString();
        rootView = rootLayout;

        transitionView = (ImageView) rootLayout.findViewById(R.id.transition_imageview);
        transitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(BookmarkImageDetailFragment.this);
            }
        });
        if (initialBitmap != null) {
            transitionView.setImageBitmap(initialBitmap);
        }
        if (rootView != null) {
            // Back is handled on the root view, which receives keys only while focused; focus is
            // requested only when an image URL is present.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (rootView != null) {
                        rootView.clearFocus();
                    }
                    close(BookmarkImageDetailFragment.this);
                    return true;
                }
            });
            if (BookmarkUtils.isNotEmpty(originalImageUrl)) {
                rootView.requestFocus();
            }
        }
        viewPager = (ViewPager) rootLayout.findViewById(R.id.welsalio_images_view_pager_id);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(this);
        // The adapter starts from the thumbnail bitmap and serverId, and a single tap on any page
        // closes the preview.
        pagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager(), viewPager, initialBitmap, serverId, new ImageTouchListener() {
            @Override
            public void onSingleTap() {
                close(BookmarkImageDetailFragment.this);
            }
        });

        // The enter animation is built only while none exists, so it runs once per source. Without
        // a transition view, source rect or fitted display rect, the view jumps straight to the
        // end state on a black background. The animated branch needs the fade-transition drawable
        // as background, because it is cast to TransitionDrawable to start the fade.
        if (enterAnimation == null) {
            Rect screenDisplayRect = computeDisplayRect(intrinsicWidth, intrinsicHeight, 1.0f);
            AnimationSet animationSet = new AnimationSet(true);
            if (transitionView == null) {
                enterAnimationListener.onAnimationEnd(null);
                if (rootView != null && getResources() != null) {
                    rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                }
            } else if (sourceRect == null) {
                enterAnimationListener.onAnimationEnd(null);
                if (rootView != null && getResources() != null) {
                    rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                }
            } else if (screenDisplayRect == null) {
                enterAnimationListener.onAnimationEnd(null);
                if (rootView != null && getResources() != null) {
                    rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                }
            } else {
                if (rootView != null && getResources() != null) {
                    rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_fade_out_transition));
                }
                enterAnimation = new RectTransitionAnimation(transitionView, 200, sourceRect, screenDisplayRect);
                enterAnimation.setAnimationListener(enterAnimationListener);
                transitionView.startAnimation(enterAnimation);
                ((TransitionDrawable) rootView.getBackground()).startTransition(200);
                animationSet.addAnimation(enterAnimation);
                animationSet.start();
            }
        }

        // restartLoader runs a fresh query each time the view is built; when not shown, the exit
        // end is run at once so the fragment hides itself.
        if (isShown) {
            ((ItemListener) getActivity()).select(AnimationSequencer.Source.BookmarkMain);
            ((ItemListener) getActivity()).remove(AnimationSequencer.Source.BookmarkImagePreview);
            getLoaderManager().restartLoader(0, null, this);
        } else {
            exitAnimationListener.onAnimationEnd(null);
            ((ItemListener) getActivity()).select(AnimationSequencer.Source.BookmarkImagePreview);
        }
        return rootLayout;
    }

    /**
     * onAnimationStart hides the thumbnail and shows the transition image over the pager for the
     * shrink. onAnimationEnd shows the action bar, reports the visible state, shows the thumbnail
     * and hides this fragment with commitAllowingStateLoss, so it does not fail when reached after
     * state was saved. It requires the parent fragment to be a BookmarkListFragment.
     */
    public Animation.AnimationListener exitAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            setThumbnailAlpha(BookmarkImageDetailFragment.this, false);
            if (viewPager != null) {
                viewPager.setVisibility(View.INVISIBLE);
            }
            if (transitionView != null) {
                transitionView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            String finishedMessage = "mHideAnimationListener animation finished. " + animation;
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            final Handler handler = new Handler();
            final FragmentActivity activity = getActivity();
            String visibilityMessage = "setTabHostVisibility " + animation;
            ((ItemListener) activity).setState(true, AnimationSequencer.Source.BookmarkImagePreview, false);
            setThumbnailAlpha(BookmarkImageDetailFragment.this, true);
            if (transitionView != null) {
                transitionView.setVisibility(View.INVISIBLE);
            }
            if (activity != null) {
                BookmarkListFragment listFragment = (BookmarkListFragment) getParentFragment();
                final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment fragment = listFragment.getCurrentTabFragment();
                activity.getSupportFragmentManager().beginTransaction().hide(BookmarkImageDetailFragment.this).commitAllowingStateLoss();
                ((ItemListener) getActivity()).select(AnimationSequencer.Source.BookmarkImagePreview);
                if (fragment != null && fragment.isAdded()) {
                    if (BookmarkImageDetailFragment.this.pagerAdapter != null) {
                        if (BookmarkImageDetailFragment.this.viewPager != null) {
                            int displayedPosition;
                            BookmarkPagerAdapter.BookmarkImageFragment imageFragment;
                            // Scrolls the list only when the user paged away from the loaded page;
                            // PHOTO lists use the pager index, others the position from the
                            // arguments.
                            if (BookmarkImageDetailFragment.this.loadedPosition != (displayedPosition = BookmarkImageDetailFragment.this.viewPager.getCurrentItem())) {
                                imageFragment = (BookmarkPagerAdapter.BookmarkImageFragment) pagerAdapter.getItem(BookmarkImageDetailFragment.this.viewPager.getCurrentItem());
                                if (dataKey.requestMediaType == ListItemType.PHOTO) {
                                    fragment.scrollToItemById(imageFragment.serverId, BookmarkImageDetailFragment.this.viewPager.getCurrentItem());
                                } else {
                                    fragment.scrollToItemById(imageFragment.serverId, requestedPosition);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Takes a source only from a BitmapDrawable with a positive size; otherwise the previous
     * source stays. The rect is left null so onAttach measures it.
     */
    public void setSourceImage(ImageView thumbnailView, String originalImageUrl) {
        Bitmap initialBitmap = null;
        int intrinsicWidth = 0;
        int intrinsicHeight = 0;
        Drawable drawable = thumbnailView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            initialBitmap = bitmapDrawable.getBitmap();
            intrinsicWidth = bitmapDrawable.getIntrinsicWidth();
            intrinsicHeight = bitmapDrawable.getIntrinsicHeight();
        }

        if (initialBitmap != null && intrinsicWidth > 0 && intrinsicHeight > 0) {
            setTransitionSource(thumbnailView, originalImageUrl, null, initialBitmap, intrinsicWidth, intrinsicHeight);
        }
    }

    /**
     * The keys must match those read in onCreate; the json argument is stored as the original
     * image URL.
     */
    public static Bundle newArguments(long serverId, String json, int position, BookmarkDataKey key) {
        Bundle args = new Bundle();
        args.putLong("KEY_BookmarkServerId", serverId);
        args.putString("KEY_BookmarkOriginalImageUrl", json);
        args.putInt("EXTRA_Position", position);
        args.putParcelable("BOOKMARK_BookamrkDataKey", key);
        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        new StringBuilder("onSaveInstanceState start ").append(this.serverId).append(this.originalImageUrl)
                .append(this.initialBitmap).append(this.intrinsicWidth)
                .append(this.intrinsicHeight).toString();
        if (pagerAdapter != null) {
            if (viewPager != null) {
                if (getChildFragmentManager() != null) {
                    // Finds the page by tag, so the tag rule must match the one the pager uses for
                    // its pages: the pager's id and the page's item id.
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(viewPager.getCurrentItem()));
                    if (fragment != null) {
                        BookmarkPagerAdapter.BookmarkImageFragment imageFragment = (BookmarkPagerAdapter.BookmarkImageFragment) fragment;
                        if (imageFragment.getBitmap() != null) {
                            initialBitmap = imageFragment.getBitmap();
                            int drawableWidth = 0;
                            if (imageFragment.imageView != null && imageFragment.imageView.getDrawable() != null && imageFragment.imageView.getDrawable() instanceof BitmapAdDrawable) {
                                BitmapAdDrawable ad = (BitmapAdDrawable) imageFragment.imageView.getDrawable();
                                drawableWidth = ad.width;
                            }
                            intrinsicWidth = drawableWidth;
                            int drawableHeight = 0;
                            if (imageFragment.imageView != null && imageFragment.imageView.getDrawable() != null && imageFragment.imageView.getDrawable() instanceof BitmapAdDrawable) {
                                BitmapAdDrawable ad = (BitmapAdDrawable) imageFragment.imageView.getDrawable();
                                drawableHeight = ad.height;
                            }
                            intrinsicHeight = drawableHeight;
                            originalImageUrl = imageFragment.originalImageUrl;
                            serverId = imageFragment.serverId;
                        }
                    } else {
                        String message = fragment + " " + BookmarkImageDetailFragment.this.getFragmentManager() + " " + BookmarkImageDetailFragment.this.getChildFragmentManager() + BookmarkListFragment.tabFragmentTag(BookmarkImageDetailFragment.this.viewPager.getId(), BookmarkImageDetailFragment.this.viewPager.getCurrentItem());
                    }
                }
            }
        }
        new StringBuilder("onSaveInstanceState end ").append(this.serverId).append(this.originalImageUrl)
                .append(this.initialBitmap).append(this.intrinsicWidth)
                .append(this.intrinsicHeight).toString();
        // These keys must match the ones read in onCreate and onCreateView.
        outState.putParcelable("EXTRA_InitialBitmap", this.initialBitmap);
        outState.putInt("EXTRA_IntrinsicWidth", this.intrinsicWidth);
        outState.putInt("EXTRA_IntrinsicHeight", this.intrinsicHeight);
        outState.putString("KEY_BookmarkOriginalImageUrl", this.originalImageUrl);
        outState.putLong("KEY_BookmarkServerId", this.serverId);
        outState.putBoolean("EXTRA_IsShown", this.isShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (dataKey == null) {
            return null;
        }
        return BookmarkQuery.createCursorLoader(getActivity(), dataKey);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (pagerAdapter != null && cursor != null) {
            pagerAdapter.swapCursor(cursor);
            Cursor position = BookmarkQuery.findByServerId(cursor, serverId);
            if (position != null) {
                int p = position.getPosition();
                new StringBuilder(" found at ").append(p).append(" : ").append(serverId).append(cursor).toString();
                loadedPosition = p;
                viewPager.setCurrentItem(p, false);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (pagerAdapter != null) {
            pagerAdapter.swapCursor(null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
