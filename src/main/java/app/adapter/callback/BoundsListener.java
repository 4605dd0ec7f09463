/*
 * Receives the top, left, bottom and right edges after a layout change.
 */
package app.adapter.callback;

public interface BoundsListener {
    public void onLayoutChanged(int top, int left, int bottom, int right);
}
