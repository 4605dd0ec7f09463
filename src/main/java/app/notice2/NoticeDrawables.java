/*
 * Loads an image from the notice resource directory and returns it as a Drawable sized for the
 * current screen. The bitmap is decoded as if it were drawn for high density and scaled to the
 * device density. Nine-patch images come back as NinePatchDrawable and all others as
 * BitmapDrawable, with an extra scale by scaledDensity when the app targets SDK 4 or above. A
 * missing resource or a decode failure returns null.
 */
package app.notice2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import line.notice.LineNoticeConfig;
import app.net.Logger;

import java.io.InputStream;

/**
 * Resource loader functions
 */
public final class NoticeDrawables {

	public static final Logger log = new Logger("PopupNotice");

	/**
	 * Returns scaled resource for current screen density  by name
	 *
	 * @param context service context
	 * @param resource resource name
	 * @return Drawable for current screen density
	 */
	public static Drawable loadNoticeDrawable(Context context, String resource) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inDensity marks the source as high density (240 dpi) and inTargetDensity is the device's
		// density, so with inScaled the decoder resizes by their ratio; a 100px image on a 480 dpi
		// screen decodes to 200px.
		opt.inDensity = DisplayMetrics.DENSITY_HIGH;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		opt.inScreenDensity = opt.inTargetDensity = metrics.densityDpi;
		opt.inDither = true;
		opt.inScaled = true;

		String path = LineNoticeConfig.resourceDir + resource;

		InputStream is = null;
		try {
			is = LineNoticeConfig.openResource(path);
		} catch (Exception e) {
			log.error("getResourceAsStream " + path, e);
		}

		// openResource failures are logged and leave the stream null, which ends the load with
		// null.
		if (is == null) {
			return null;
		}

		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (Exception e) {
			log.error("decodeStream ", e);
			return null;
		}

		if (bm == null) {
			return null;
		}

		byte[] chunk = bm.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(bm, chunk, new Rect(), null);
		}

		// If the package lookup fails, targetSdk stays 0 and the unscaled branch below is taken.
		int targetSdk = 0;
		try {
			targetSdk = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			log.error("NameNotFoundException ", e);
		}

		if (targetSdk < 4) {
			return new BitmapDrawable(bm);
		}

		// scaledDensity includes the user's font scale. Adding 0.5 before the int cast rounds to
		// the nearest pixel, so 200px becomes 600 at factor 3.0 and 266 at 1.33.
		float factor = context.getResources().getDisplayMetrics().scaledDensity;
		bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * factor + 0.5F), (int) (bm.getHeight() * factor + 0.5F), true);
		return new BitmapDrawable(bm);

	}

}
