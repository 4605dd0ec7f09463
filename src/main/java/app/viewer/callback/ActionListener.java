/*
 * Single-method callback asking the implementer to refresh itself.
 */
package app.viewer.callback;

public interface ActionListener {

    public void refresh();
}
