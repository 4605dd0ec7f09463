/*
 * Callbacks to update, remove, open or close, and select an item, each keyed by an
 * AnimationSequencer source.
 */
package app.viewer.callback;

import app.navigation.animation.AnimationSequencer;

public interface ItemListener {

    public void update(AnimationSequencer.TabState state, AnimationSequencer.Source s, boolean forceOpen);

    public void remove(AnimationSequencer.Source source);

    public void setState(boolean opended, AnimationSequencer.Source source, boolean animation);

    public void select(AnimationSequencer.Source source);
}
