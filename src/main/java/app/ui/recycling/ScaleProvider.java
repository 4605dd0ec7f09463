/*
 * Supplies a float scale factor to code that needs one.
 */
package app.ui.recycling;

public interface ScaleProvider {
    float getScale();
}
