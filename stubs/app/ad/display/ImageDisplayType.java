/*
 * Stub: stands in for the display-mode enum of the zoomable image view library (the one behind
 * d.a.a.a.a.b_2), which no registry serves. Written from its callers: how the base image view
 * fits a new image into the view before the user zooms.
 */
package app.ad.display;

public enum ImageDisplayType {
    /** The image keeps its own size, centred in the view. */
    NONE,
    /** The image is scaled, up or down, to fit the view, centred. */
    FIT_TO_SCREEN
}
