/*
 * Stub: stands in for the single-tap listener of the zoomable image view library (the one behind
 * d.a.a.a.a.a_2), which no registry serves. Written from its callers; the code also names it
 * lib.image.zoom.view.photo.ImageAttacher.ImageTouchListener, and that caller points here.
 */
package app.ad.touch;

public interface ImageTouchListener {
    /** Called when the image view is tapped once (not the first tap of a double tap). */
    void onSingleTap();
}
