/*
 * Inflates the given animator resource with AnimatorInflater and returns it wrapped, typed as a
 * plain Animator whose setTarget still reaches the inner animator.
 */
package common.graphics.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;

/**
 * Loads an animator resource into a TabAnimator.
 */
public class AnimatorFactory {

    public static Animator create(Context context, int animRes) {
        return new TabAnimator(AnimatorInflater.loadAnimator(context, animRes));
    }
}
