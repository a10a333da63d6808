/*
 * Wraps a platform ValueAnimator behind a narrower API: ofInt builds it, and setDuration, start
 * and cancel forward to it. Each registered listener is adapted so it is called with this wrapper
 * instead of the animator. Listeners read the current value through getAnimatedValue, which for
 * ofInt is an Integer.
 */
package base.core;

import android.animation.ValueAnimator;

/** An animated int value (over android.animation.ValueAnimator) that tells its listeners each step. */
public class ValueAnimation {
    private final ValueAnimator animator;

    private ValueAnimation(ValueAnimator animator) {
        this.animator = animator;
    }

    public static ValueAnimation ofInt(int[] values) {
        return new ValueAnimation(ValueAnimator.ofInt(values));
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        // The adapter passes the wrapper, so listener code never touches the ValueAnimator
        // directly.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(ValueAnimation.this);
            }
        });
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimation animation);
    }
}
