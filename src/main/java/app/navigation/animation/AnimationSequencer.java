/*
 * Plays tab animations one after another to move between three tab states. transitionTo plans a
 * list of steps from currentState to the requested state, and each step pairs the state it enters
 * with the action that gets there. startNext takes the first step, records the state and starts
 * the animator registered for that action. The shared listener then starts each following step as
 * the previous one ends, and clears running once the list is empty. cancel drops the remaining
 * steps, stops the current animator and rolls currentState back; every method that changes this
 * state takes the instance lock.
 */
package app.navigation.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;
import common.graphics.animation.TabAnimator;

public class AnimationSequencer {
    public enum Source {
        Anyone,
        MainActivity,
        BookmarkMain,
        BookmarkImagePreview,
        HomeMain,
    }

    /**
     * The only states that transitionTo plans between; currentState starts at MainTabShown.
     */
    public enum TabState {
        MainTabHidden,
        MainTabShown,
        BookmarkListMenuShown,
    }

    /**
     * Each action looks up one animator in animators, so every action that transitionTo can queue
     * must be registered before startNext reaches it.
     */
    public enum TabAction {
        ShowMainTab,
        HideMainTab,
        ShowBookmarkListMenu,
        HideBookmarkListMenu,
    }

    /**
     * State before the step now playing; cancel restores currentState from it. It stays null until
     * the first step starts.
     */
    public TabState previousState = null;
    /**
     * Set to a step's state as soon as that step starts, not when its animation ends.
     */
    public TabState currentState = TabState.MainTabShown;
    public Animator currentAnimator;
    /**
     * Animator stopped by the last cancel; once the sequence winds down, the listener seeks it
     * back to savedPlayTime and clears this field.
     */
    public Animator pausedAnimator = null;
    public long savedPlayTime;
    /**
     * Steps still to play, in order. transitionTo replaces the whole list instead of appending to
     * it.
     */
    public List<Pair<TabState, TabAction>> pendingSteps = new ArrayList<>();

    public TabAction currentAction;
    /**
     * Holds the clones made by register, not the animators callers pass in.
     */
    public Map<TabAction, Animator> animators = new HashMap<>();

    /**
     * True from the moment startNext starts an animator until the listener finds the queue empty;
     * while it is true, startNext does nothing, so a new transitionTo only changes what plays
     * next.
     */
    public boolean running = false;
    /**
     * Set by cancel and cleared by the end handler once the queue is empty, or by reset.
     */
    public boolean cancelled = false;


    /**
     * Stores a clone of anim with the shared listener attached. Returns true only when an earlier
     * entry for the action was replaced. A new action returns false, and so does a stored animator
     * that equals anim, which is left unchanged.
     */
    public boolean register(TabAction action, Animator anim) {
        // The listener goes onto the copy, so the caller's animator never drives this sequence.
        Animator copy = anim.clone();
        ArrayList<Animator.AnimatorListener> listeners = copy.getListeners();
        // Skips adding when the clone already carries the listener, so each end of the animation
        // is handled once.
        if (listeners == null || !listeners.contains(listener)) {
            copy.addListener(listener);
        }

        boolean oldValue = false;

        // The map is read by startNext and the listener under the same lock.
        synchronized (this) {
            if (animators.containsKey(action)) {
                if (animators.get(action).equals(anim)) {
                    return false;
                } else {
                    oldValue = true;
                    // diagnostic text only; it is not reported anywhere
                    String message = "Already registered " + action
                            + describeAnimator(animators.get(action)) + " != "
                            + describeAnimator(anim);
                }
            }

            animators.put(action, copy);
        }

        return oldValue;
    }

    /**
     * Starts only the first pending step; later steps are chained by the listener's
     * onAnimationEnd. It does nothing while running is true or when the queue is empty.
     */
    public void startNext() {
        boolean notRunning = false;
        boolean notStarted = true;
        boolean notEmpty = true;

        synchronized (this) {
            if (!running) {
                if (pendingSteps.isEmpty()) {
                    notRunning = true;
                    notStarted = true;
                    notEmpty = false;
                } else {
                    if (currentAnimator != null && currentAnimator.isRunning()) {
                        String message = "ERROR: Why not cleared yet " + currentAnimator
                                + describePairs(pendingSteps);
                    }

                    // The step is removed before it starts, so the end handler sees only the steps
                    // after it.
                    Pair<TabState, TabAction> next = pendingSteps.remove(0);

                    previousState = currentState;
                    currentState = next.first;
                    currentAction = next.second;
                    // The action must be registered: a missing entry yields null, and the next
                    // line dereferences it.
                    currentAnimator = animators.get(currentAction);

                    // An animator that has already started is not restarted and running stays
                    // false. Only the listener is ensured, so that animator's end still advances
                    // the queue.
                    notStarted = !currentAnimator.isStarted();
                    if (notStarted) {
                        currentAnimator.start();
                        running = true;
                    } else if (currentAnimator.getListeners() == null
                            || !currentAnimator.getListeners().contains(listener)) {
                        currentAnimator.addListener(listener);
                    }

                    notRunning = true;
                }
            }
        }

        StringUtils.builderOf("requestStart").append(describeAnimator(currentAnimator))
                .append(currentAction).append(previousState).append(currentState).append(" notRunning ").append(notRunning)
                .append(" notStarted true == ").append(notStarted)
                .append(currentState).append(currentAction).append(" cancelled false == ").append(cancelled).toString();
        if (!notEmpty) {
            describePairs(pendingSteps);
        }

    }

    /**
     * Returns a set as the list of its direct child animations, any other animator as its
     * toString, and null as a marker string.
     */
    public static String describeAnimator(Animator a) {
        if (a == null) {
            return " null animator ";
        }

        if (a instanceof AnimatorSet) {
            List<Object> result = new ArrayList<>();
            AnimatorSet set = (AnimatorSet) a;
            for (Animator child : set.getChildAnimations()) {
                result.add(child);
            }
            return result.toString();
        } else {
            return a.toString();
        }
    }

    /**
     * Two steps, for example, give "[ 2[MainTabHidden, HideMainTab], [MainTabShown, ShowMainTab],
     * ]": the count follows the opening bracket and every step is followed by a comma.
     */
    public static String describePairs(List<Pair<TabState, TabAction>> steps) {
        if (steps == null) {
            return " null pairs ";
        }
        StringBuilder result = new StringBuilder();
        result.append(StringUtils.builderOf("[ ").append(steps.size()).toString());
        for (Pair<TabState, TabAction> each : steps) {
            result.append((each == null)? " null pair " : StringUtils.builderOf("[").append(each.first).append(", ").append(each.second).append("]").toString());
            result.append(", ");
        }
        result.append("]");
        return result.toString();
    }

    /**
     * Acts only while a sequence is running. It marks the sequence cancelled, drops the remaining
     * steps and stops the current animator; the listener callbacks fired by that stop then wind
     * the sequence down.
     */
    public void cancel() {
        StringUtils.builderOf("Animation sequence will be cancelled soon.")
                .append(describePairs(pendingSteps))
                .append(describeAnimator(currentAnimator))
                .append(currentState)
                .append(" <--rollback-- ")
                .append(previousState)
        .toString();
        synchronized (this) {
            if (running) {
                cancelled = true;
                pendingSteps.clear();
                if (currentAnimator != null) {
                    // When the play time is not negative, the animator's position is saved for the
                    // end handler, then it is stopped, seeked back to zero and the state rolled back.
                    if (getCurrentPlayTime(currentAnimator) >= 0L) {
                        // A position still saved from an earlier cancel is restored first, before
                        // pausedAnimator and savedPlayTime are overwritten.
                        if (pausedAnimator != null) {
                            setCurrentPlayTime(pausedAnimator, savedPlayTime);
                        }
                        savedPlayTime = getCurrentPlayTime(currentAnimator);
                        pausedAnimator = currentAnimator;
                        // Animator.cancel notifies onAnimationCancel and onAnimationEnd on this
                        // thread. The lock is reentrant, so those handlers run inside this block
                        // before the seek to zero below.
                        currentAnimator.cancel();
                        setCurrentPlayTime(currentAnimator, 0L);
                        // Rolls back to the state held before the stopped step began, since
                        // currentState was set when that step started.
                        currentState = previousState;
                    } else {
                        // An animator whose play time can't be read is ended, which jumps it to
                        // its final values, and currentState keeps the step's state in this
                        // branch.
                        getCurrentPlayTime(currentAnimator);
                        currentAnimator.end();
                    }

                }
            }
        }

        if (currentAnimator != null) {
            describeAnimator(currentAnimator);
        }

    }

    /**
     * Attached to every registered animator; it moves the sequence forward on each end and winds
     * it down after a cancel.
     */
    public Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            StringUtils.builderOf("onAnimationEnd ").append(describePairs(pendingSteps)).append(Looper.myLooper()).toString();
            boolean notEmpty;

            synchronized (AnimationSequencer.this) {
                if (!currentAnimator.equals(animation)) {
                    String message = "ERROR: " + animation + " is not belong to "
                            + describeAnimator(currentAnimator);
                }
                // With steps left and no cancel, the next step starts from here, so a single
                // startNext call plays the whole queue.
                notEmpty = !pendingSteps.isEmpty();
                if (notEmpty) {
                    Pair<TabState, TabAction> next = pendingSteps.remove(0);

                    Animator animSet = animators.get(next.second);
                    if (animSet != null) {
                        // After a cancel, the popped step's animator is ended without becoming
                        // current, so the state fields keep what cancel left.
                        if (cancelled) {
                            animSet.end();
                        } else {
                            previousState = currentState;
                            currentState = next.first;
                            currentAction = next.second;
                            currentAnimator = animSet;

                            currentAnimator.start();
                        }
                    } else {
                        String message = "ERROR: register " + currentAction;
                    }
                } else {
                    // Once the queue is empty, a cancelled sequence puts the paused animator back
                    // at its saved play time. Both flags are then cleared so that startNext can
                    // begin a new sequence.
                    if (cancelled) {
                        describeAnimator(pausedAnimator);
                        if (pausedAnimator != null) {
                            setCurrentPlayTime(pausedAnimator, savedPlayTime);
                            pausedAnimator = null;
                        }
                    }
                    running = false;
                    cancelled = false;
                }

            }

            new StringBuilder()
                    .append((notEmpty) ? "Next animation " : "Sequence ended ")
                    .append(currentState)
                    .append(currentAction)
                    .append(describePairs(pendingSteps))
                    .append(" cancelled ")
                    .append(cancelled)
                    .toString();

        }

        // cancel empties the queue before it stops the animator, so on that path this handler only
        // clears running. With steps still queued and cancelled set, it pops one step, rolls
        // currentState back and cancels that step's animator instead of playing it.
        @Override
        public void onAnimationCancel(Animator animation) {
            boolean notEmpty = false;

            synchronized (AnimationSequencer.this) {
                if (!currentAnimator.equals(animation)) {
                    String message = "no animation set " + animation + " in " + currentAnimator;
                }
                if (cancelled && !pendingSteps.isEmpty()) {
                    notEmpty = true;
                    Pair<TabState, TabAction> next = pendingSteps.remove(0);

                    Animator animSet = animators.get(next.second);
                    if (animSet != null) {
                        if (cancelled) {
                            currentState = previousState;
                            animSet.cancel();
                        } else {
                            previousState = currentState;
                            currentState = next.first;
                            currentAction = next.second;
                            currentAnimator = animSet;

                            currentAnimator.start();
                        }
                    } else {
                        String message = "ERROR: register " + currentAction;
                    }
                } else if (cancelled || pendingSteps.isEmpty()) {
                    running = false;
                }
            }

            StringUtils.builderOf("TODO: onAnimationCancel ").append(describeAnimator(animation)).append(notEmpty).append(currentState).append(currentAction).append(" cancelled ").append(cancelled).toString();
            if (!notEmpty) {
                StringUtils.builderOf("Error: mAnimatorSetList is empty. ").append(describePairs(pendingSteps)).append(Looper.myLooper()).toString();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    };

    /**
     *
     * @param requested the new tab state to be requested
     */
    public void transitionTo(TabState requested) {
        // Plans from currentState, which already holds the state of any step now playing, and does
        // not start anything, so callers follow with startNext. For example, going from
        // BookmarkListMenuShown to MainTabShown gives HideBookmarkListMenu into MainTabHidden,
        // then ShowMainTab. Requesting the current state yields an empty plan, which drops any
        // queued steps.
        List<Pair<TabState, TabAction>> newList = new ArrayList<>();

        StringUtils.builderOf("state diagram: ")
                .append(describePairs(pendingSteps))
                .append(" will be reduced.")
                .append(currentState)
                .append(" --> ").append(requested)
                .toString();


        synchronized (this) {
            switch (requested) {
                case MainTabShown:
                    switch (currentState) {
                        case MainTabShown:
                            break;
                        case MainTabHidden:
                            newList.add(new Pair<TabState, TabAction>(TabState.MainTabShown, TabAction.ShowMainTab));
                            break;
                        case BookmarkListMenuShown:
                            newList.add(new Pair<TabState, TabAction>(TabState.MainTabHidden, TabAction.HideBookmarkListMenu));
                            newList.add(new Pair<TabState, TabAction>(TabState.MainTabShown, TabAction.ShowMainTab));
                            break;
                    }
                    break;
                // From the shown tab the menu is reached through MainTabHidden, so the tab is
                // hidden in one step and the menu shown in the next.
                case BookmarkListMenuShown:
                    switch (currentState) {
                        case MainTabShown:
                            newList.add(new Pair<TabState, TabAction>(TabState.MainTabHidden, TabAction.HideMainTab));
                            newList.add(new Pair<TabState, TabAction>(TabState.BookmarkListMenuShown, TabAction.ShowBookmarkListMenu));
                            break;
                        case MainTabHidden:
                            newList.add(new Pair<TabState, TabAction>(TabState.BookmarkListMenuShown, TabAction.ShowBookmarkListMenu));
                            break;
                        case BookmarkListMenuShown:
                            break;
                    }
                    break;
                case MainTabHidden:
                    switch (currentState) {
                        case MainTabShown:
                            newList.add(new Pair<TabState, TabAction>(TabState.MainTabHidden, TabAction.HideMainTab));
                            break;
                        case MainTabHidden:
                            break;
                        case BookmarkListMenuShown:
                            newList.add(new Pair<TabState, TabAction>(TabState.MainTabHidden, TabAction.HideBookmarkListMenu));
                            break;
                    }
                    break;
            }

            // Assigned as a new list, so every step the listener pops after this comes from this
            // plan.
            pendingSteps = newList;
        }

        StringUtils.builderOf("state diagram: ")
                .append(describePairs(pendingSteps))
                .append(" are reduced.")
                .append(currentState)
                .append(" --> ").append(requested)
                .toString();
    }

    /**
     * Returns the state the queue will end in: the last pending step's state, or currentState when
     * nothing is queued. It reads without taking the lock.
     */
    public TabState getTargetState() {
        if (pendingSteps.size() > 0) {
            return pendingSteps.get(pendingSteps.size() - 1).first;
        }

        return currentState;
    }

    /**
     * Clears only the two flags; the queue, animators and states stay as they are, so startNext
     * will start a step even while an animator still plays.
     */
    public void reset() {
        synchronized (this) {
            cancelled = false;
            running = false;
        }
    }

    /**
     * The play time of a tab animator, a set or a value animator; any other animator has none and
     * reads as -1, so cancel ends it instead of seeking it.
     */
    public static long getCurrentPlayTime(Animator a) {
        if (a instanceof TabAnimator) {
            return ((TabAnimator) a).getCurrentPlayTime();
        } else if (a instanceof AnimatorSet) {
            return ((AnimatorSet) a).getCurrentPlayTime();
        } else if (a instanceof ValueAnimator) {
            return ((ValueAnimator) a).getCurrentPlayTime();
        }
        return -1L;
    }

    /**
     * Uses the same type tests as getCurrentPlayTime; any other animator is left untouched,
     * matching the -1 it reads as.
     */
    public static void setCurrentPlayTime(Animator a, long playTime) {
        if (a instanceof TabAnimator) {
            ((TabAnimator) a).setCurrentPlayTime(playTime);
        } else if (a instanceof AnimatorSet) {
            ((AnimatorSet) a).setCurrentPlayTime(playTime);
        } else if (a instanceof ValueAnimator) {
            ((ValueAnimator) a).setCurrentPlayTime(playTime);
        }
    }



}
