/*
 * Animates a view's height to show or hide it. expand measures the content at the parent's width,
 * grows the height from 0 to that value, and then sets WRAP_CONTENT. collapse shrinks the height
 * from its current value to 0, sets the view GONE and then calls the callback. Both go through
 * animateHeight, which writes each animated value into the layout params and requests a layout.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/**
 * Grows a view from 0 to its content's height, and shrinks it back.
 */
public class AnimationHelper {
    /**
     * Animation length in milliseconds, shared by expand and collapse.
     */
    private static final long DURATION = 300;

    public static void expand(final View view) {
        View parent = (View) view.getParent();
        // A width of 0 means there is no parent or it is not laid out yet; the width spec is then
        // UNSPECIFIED instead of an exact 0 that would squeeze the content.
        int width = parent != null ? parent.getWidth() : 0;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is set to 0 before VISIBLE, so the view does not appear at full size before
        // the first animation frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The content may change its size once shown.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
    }

    /**
     * onCollapsed is called once the view has no height left.
     */
    public static void collapse(final View view, final Callable<Boolean> onCollapsed) {
        // Starts from getHeight, so on a view that has not been laid out the animation runs from 0
        // to 0 and only the end actions take effect.
        animateHeight(view, view.getHeight(), 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // An exception thrown by the callback is printed, not rethrown, so it does not
                // escape the animator's end listener; a null callback is caught the same way.
                try {
                    onCollapsed.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values; changing the layout params has no visible effect
                // until requestLayout.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(listener);
        animator.setDuration(DURATION);
        animator.start();
    }
}
