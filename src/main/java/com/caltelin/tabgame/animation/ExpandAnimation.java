package com.caltelin.tabgame.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in or out by animating its bottom margin: a shown view (bottom margin 0) is pushed
 * out to -height and then hidden, a hidden one (negative bottom margin) is made visible and slides in.
 */
public class ExpandAnimation extends Animation {

    private final View animatedView;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final int marginStart;
    private final int marginEnd;
    private final boolean isVisibleAfter;
    private boolean ended = false;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        animatedView = view;
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        isVisibleAfter = layoutParams.bottomMargin < 0;
        marginStart = layoutParams.bottomMargin;
        marginEnd = isVisibleAfter ? 0 : -view.getHeight();

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!ended) {
            layoutParams.bottomMargin = marginEnd;
            animatedView.requestLayout();
            if (!isVisibleAfter) {
                animatedView.setVisibility(View.GONE);
            }
            ended = true;
        }
    }
}
