/*
 * Supplies empty cancel and repeat callbacks, so subclasses only implement start and end.
 */
package c.f.anim;

public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
