package c.f.anim;

import java.util.ArrayList;

/**
 * Animator 기본 구조
 */
public abstract class Animator implements Cloneable {
    /**
     * Null until the first listener is added, and reset to null when the last one is removed.
     * Readers must check for null.
     */
    public ArrayList<AnimatorListener> listeners = null;

    /**
     * Add new animator listener
     *
     * @param listener listener to add
     */
    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        // Duplicates are kept, so a listener added twice is stored twice.
        listeners.add(listener);
    }

    /**
     * Remove animator listener; drops the list when it becomes empty
     *
     * @param listener listener to remove
     */
    public void removeListener(AnimatorListener listener) {
        ArrayList<AnimatorListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }
        // Removes only the first matching entry. A listener added twice stays registered once.
        listeners.remove(listener);
        if (this.listeners.size() == 0) {
            this.listeners = null;
        }
    }

    /**
     * Start the animation.
     */
    public void start() {
    }

    public abstract Animator setDuration(long duration);

    public abstract long getDuration();

    public abstract boolean isStarted();

    /**
     * Check is animation running
     *
     * @return true if running
     */
    public boolean isRunning() {
        // By default a started animation counts as running.
        return isStarted();
    }

    /**
     * Ends animation
     */
    public void stop() {
    }

    public void cancel() {
    }

    @Override
    public Animator clone() {
        try {
            Animator result = (Animator) super.clone();
            // The copy gets its own list holding the same listener objects. Adding or removing a
            // listener on one animator leaves the other's list unchanged.
            if (this.listeners != null) {
                ArrayList<AnimatorListener> oldListeners = this.listeners;
                result.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    result.listeners.add(oldListeners.get(i));
                }
            }
            return result;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because this class implements Cloneable.
            throw new AssertionError();
        }
    }

    public interface AnimatorListener {
        /**
         * Notifies the start of the animation.
         *
         * @param animation The started animation.
         */
        void onAnimationStart(Animator animation);

        /**
         * Notifies the end of the animation.
         *
         * @param animation The animation which reached its end.
         */
        void onAnimationEnd(Animator animation);

        /**
         * Notifies the cancellation of the animation.
         *
         * @param animation The animation which was canceled.
         */
        void onAnimationCancel(Animator animation);

        /**
         * Notifies the repetition of the animation.
         *
         * @param animation The animation which repeated.
         */
        void onAnimationRepeat(Animator animation);
    }
}
