/*
 * Finds the first visible TextView, depth first, whose whole text equals the given string, and
 * clicks it or its nearest ancestor that has a click listener; a miss fails the test and lists the
 * screen's texts.
 */
package testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Taps on what a screen shows, found by its text. */
public final class Taps {

    private Taps() {
    }

    /** Taps the visible text, or the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + Screens.texts(root));
        }
        // The climb stops at the root, whose parent is not a View, so the root is clicked even
        // when nothing on the way has a listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact, whole-text match counts; a partial text or one in a different case is not
        // found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
