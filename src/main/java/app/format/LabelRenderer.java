/*
 * Turns a list of text and image labels into HTML and shows it in a TextView. render joins the
 * labels with line breaks and encodes each one as an img tag whose source starts with "@".
 * LabelImageGetter resolves those sources while Html.fromHtml parses. When an image is missing,
 * the getter fetches it through App's data requester. Once it arrives, the getter caches it and
 * parses the whole HTML again on the main thread with the same getter, so the bitmap is found this
 * time. toLabels converts feed labels into the LabelItem form that render expects.
 */
package app.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import image.loader.BitmapLruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.feed.Feed;

public class LabelRenderer {
    /**
     * Shared 1x1 bitmap made by the first constructor call; it is returned for spacers and for
     * images that have not loaded yet.
     */
    public static Bitmap placeholderBitmap;
    public Context context;
    public String html;
    public float density;
    public TextView textView;
    public boolean rendering;

    public class LabelImageGetter implements Html.ImageGetter {
        public List<LabelItem> labels;
        /**
         * Images by URL for this getter only; each render call creates a new getter, so this map
         * starts empty per render and is what the re-parse after a download reads.
         */
        public Map<String, Bitmap> bitmapCache;

        public LabelImageGetter(List<LabelItem> labels) {
            this.labels = labels;
            bitmapCache = new HashMap();
        }

        @Override
        public Drawable getDrawable(String source) {
            if (source.startsWith("@")) {
                if (source.equals("@")) {
                    // Zero-width spacer that keeps the line height of a text label
                    Drawable drawable = toDrawable(LabelRenderer.placeholderBitmap);
                    // Height is 14.67 scaled by density, rounded, minus one, floored at zero; at
                    // density 2.0 that is (int)(29.34+0.5)-1 = 28.
                    int height = (int) (LabelRenderer.this.density * 14.67f + 0.5f) - 1;
                    drawable.setBounds(0, 0, 0, height < 0 ? 0 : height);
                    return drawable;
                }
                // The rest of the source is the label's list index as render wrote it; a
                // non-numeric suffix throws NumberFormatException and an out-of-range index throws
                // IndexOutOfBoundsException.
                int index = Integer.valueOf(source.substring(1)).intValue();
                LabelItem labelItem = (LabelItem) this.labels.get(index);
                String url = labelItem.content;
                Bitmap bitmap = null;
                // This getter's map is checked first, then the app-wide BitmapLruCache.
                if (this.bitmapCache.containsKey(url)) {
                    bitmap = (Bitmap) this.bitmapCache.get(url);
                }
                if (bitmap == null) {
                    bitmap = (Bitmap) ((BitmapLruCache) App.getInstance().cacheStore).get(url);
                }
                if (bitmap != null) {
                    Drawable drawable = toDrawable(bitmap);
                    float ratio = 0.5f;
                    // A width or height of zero or less falls back to the bitmap's own size.
                    int width = labelItem.width <= 0 ? drawable.getIntrinsicWidth() : labelItem.width;
                    int height = labelItem.height <= 0 ? drawable.getIntrinsicHeight() : labelItem.height;
                    // Each side is halved, scaled by density, rounded and reduced by one; width
                    // 100 at density 2.0 gives (int)(100.5)-1 = 99.
                    int w = (int) (((float) width) * LabelRenderer.this.density * ratio + 0.5f) - 1;
                    if (w < 0) {
                        w = 0;
                    }
                    int h = (int) (((float) height) * LabelRenderer.this.density * ratio + 0.5f) - 1;
                    if (h < 0) {
                        h = 0;
                    }
                    drawable.setBounds(0, 0, w, h);
                    return drawable;
                }
                // The image is in neither cache, so a download starts and the placeholder is
                // returned for now.
                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the no-image icon is cached under the URL so the next lookup
                        // returns it; no re-render is posted here.
                        Bitmap placeholderBitmap = BitmapFactory.decodeResource(LabelRenderer.this.context.getResources(), R.drawable.no_image_icon);
                        LabelImageGetter.this.bitmapCache.put(url, placeholderBitmap);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        String cacheKey = url;
                        Bitmap bitmap = response.getBitmap();
                        if (cacheKey != null && bitmap != null) {
                            LabelImageGetter.this.bitmapCache.put(cacheKey, bitmap);
                            // The re-parse and setText are posted to the context's main looper, so
                            // the TextView is touched on that thread whatever thread delivered the
                            // response.
                            new Handler(LabelRenderer.this.context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Spanned html = Html.fromHtml(LabelRenderer.this.html, LabelImageGetter.this, null);
                                    LabelRenderer.this.textView.setText(html);
                                }
                            });
                        }
                    }
                };
                App.getDataRequester().get(url, listener);
            }
            // Sources without "@", and images still loading, get the placeholder bitmap.
            return toDrawable(LabelRenderer.placeholderBitmap);
        }

        public final Drawable toDrawable(Bitmap bitmap) {
            return new BitmapDrawable(LabelRenderer.this.context.getResources(), bitmap);
        }
    }

    public static void render(Context context, List<LabelItem> labels, TextView textView) {
        LabelRenderer renderer = new LabelRenderer(context, textView);
        if (renderer.rendering) {
            throw new UnsupportedOperationException("running");
        }
        renderer.rendering = true;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (LabelItem label : labels) {
            // A <br> goes before every entry except the first.
            if (builder.length() > 0) {
                builder.append("<br>");
            }
            // Type 1 (text) writes a spacer image followed by the escaped text. Type 2 (image)
            // writes an image whose source is "@" plus the label's position. Other types write
            // nothing but still advance i, so indices keep matching list positions.
            switch (label.type) {
                case 1:
                    builder.append("<img src=\"");
                    builder.append("@");
                    builder.append("\">");
                    builder.append(TextUtils.htmlEncode(String.valueOf(label.content)));
                    break;
                case 2:
                    builder.append("<img src=\"");
                    builder.append("@");
                    builder.append(i);
                    builder.append("\">");
                    break;
            }
            i++;
        }
        renderer.html = builder.toString();
        // The HTML is kept on the renderer because the download callback parses it again.
        Spanned spanned = Html.fromHtml(renderer.html, renderer.new LabelImageGetter(labels), null);
        renderer.textView.setText(spanned);
    }

    public LabelRenderer(Context context, TextView textView) {
        if (placeholderBitmap == null) {
            placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            placeholderBitmap.setPixel(0, 0, -65281);
        }
        this.context = context;
        this.textView = textView;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Ordinal 0 becomes an image item
     * (type 2) carrying its URL and size, and ordinal 1 becomes a text item (type 1); other
     * ordinals are dropped.
     */
    public static List<LabelItem> toLabels(List<Feed.Label> responseLabels) {
        if (responseLabels == null || responseLabels.size() == 0) {
            return null;
        }
        List<LabelItem> labels = new ArrayList();
        for (Feed.Label label : responseLabels) {
            LabelItem ei;
            switch (label.getType().ordinal()) {
                case 0:
                    ei = new LabelItem(2, label.getImageUrl(), label.getWidth(), label.getHeight());
                    labels.add(ei);
                    break;
                case 1:
                    ei = new LabelItem(1, label.getText());
                    labels.add(ei);
                    break;
                default:
                    break;
            }

        }
        return labels;
    }
}
