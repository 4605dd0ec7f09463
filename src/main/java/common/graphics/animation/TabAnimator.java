/*
 * Delegates every playback call and setting to one inner animator and relays that animator's
 * lifecycle events to the listeners registered on the wrapper itself, through an inner relay
 * listener attached in the constructor. Callers therefore configure and listen to the wrapper
 * while the inner animator does the work. Cloning builds a fresh inner animator and a fresh relay,
 * so copies play and report on their own.
 */
package common.graphics.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar show or hide animation: wraps the animator loaded by AnimatorFactory and plays it on
 * the view it is attached to. Its listeners hear of this animator, not the wrapped one, and a
 * clone wraps a clone, so AnimationSequencer can register and replay it.
 */
public class TabAnimator extends Animator {

    /**
     * The animator that actually runs; each override below passes straight through to it, and
     * clone replaces it with a copy.
     */
    public Animator animator;
    /**
     * The relay attached to the inner animator; clone swaps in a new one bound to the copy.
     */
    public Forwarder forwarder;

    public TabAnimator(Animator animator) {
        this.animator = animator;
        this.forwarder = new Forwarder();
        // Without this, listeners added to the wrapper would never hear of starts or ends, since
        // only the inner animator is ever run.
        animator.addListener(forwarder);
    }

    /**
     * Points the wrapped animator at the given view.
     */
    public void attachTo(View view) {
        animator.setTarget(view);
    }

    @Override
    public void setTarget(Object target) {
        animator.setTarget(target);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void end() {
        animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public boolean isStarted() {
        return animator.isStarted();
    }

    @Override
    public long getStartDelay() {
        return animator.getStartDelay();
    }

    @Override
    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public TabAnimator setDuration(long duration) {
        animator.setDuration(duration);
        // Returns the wrapper, not the inner animator, so chained calls stay on the object whose
        // listeners get the relayed events.
        return this;
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        animator.setInterpolator(value);
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return animator.getInterpolator();
    }

    /**
     * The play time of the wrapped set or value animator, or -1 for one that has none.
     */
    public long getCurrentPlayTime() {
        // The base Animator has no play time, so only set and value animators are asked; an
        // ObjectAnimator, for example, is a ValueAnimator and reports its position.
        if (animator instanceof AnimatorSet) {
            return ((AnimatorSet) animator).getCurrentPlayTime();
        } else if (animator instanceof ValueAnimator) {
            return ((ValueAnimator) animator).getCurrentPlayTime();
        }
        return -1L;
    }

    public void setCurrentPlayTime(long playTime) {
        // Any other animator type ignores the call without error.
        if (animator instanceof AnimatorSet) {
            ((AnimatorSet) animator).setCurrentPlayTime(playTime);
        } else if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).setCurrentPlayTime(playTime);
        }
    }

    @Override
    public TabAnimator clone() {
        // The shallow copy keeps this wrapper's listeners, but until the next lines run it still
        // shares this wrapper's inner animator and relay.
        TabAnimator copy = (TabAnimator) super.clone();
        copy.animator = animator.clone();
        // The cloned inner animator carries the original's listeners, this wrapper's relay among
        // them; removing it stops the copy's events from reaching the original wrapper's
        // listeners.
        copy.animator.removeListener(forwarder);
        // copy.new binds the new relay to the copy, so the copy is named as the source of its
        // events.
        copy.forwarder = copy.new Forwarder();
        copy.animator.addListener(copy.forwarder);
        return copy;
    }

    public List<AnimatorListener> listenersSnapshot() {
        // getListeners gives null when no listener was ever added, hence the empty list in that
        // case.
        ArrayList<AnimatorListener> listeners = getListeners();
        // Iterating a copy lets a listener remove itself during a callback without breaking the
        // loop.
        return listeners == null ? new ArrayList<AnimatorListener>() : new ArrayList<AnimatorListener>(listeners);
    }

    /**
     * Passes the wrapped animator's events on to this animator's listeners.
     */
    public class Forwarder implements AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            // Listeners receive the wrapper, not the inner animator, so they can match the source
            // against the object they registered on.
            for (AnimatorListener listener : listenersSnapshot()) {
                listener.onAnimationStart(TabAnimator.this);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            for (AnimatorListener listener : listenersSnapshot()) {
                listener.onAnimationEnd(TabAnimator.this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            for (AnimatorListener listener : listenersSnapshot()) {
                listener.onAnimationCancel(TabAnimator.this);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            for (AnimatorListener listener : listenersSnapshot()) {
                listener.onAnimationRepeat(TabAnimator.this);
            }
        }
    }
}
