/*
 * Remembers the last animation passed to setAnimation or startAnimation. It replays that animation
 * when the view is attached again or becomes visible, and stops it when the view is detached or
 * hidden. clearAnimation forgets the animation.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class AnimationImageView extends AppCompatImageView {
    Animation animation;

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearAnimation() {
        animation = null;
        super.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animation != null) {
            // These super calls bypass the overrides below, so the remembered animation is neither
            // reset nor compared.
            super.clearAnimation();
            super.startAnimation(animation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        super.clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Stops the animation on every visibility change, then restarts it only for VISIBLE.
        super.clearAnimation();
        if(visibility == View.VISIBLE && animation != null){
            super.startAnimation(animation);
        }
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
        super.setAnimation(animation);
    }

    @Override
    public void startAnimation(Animation animation) {
        // Passing the remembered instance again does not restart it.
        if (animation == this.animation)
            return;
        this.animation = animation;
        super.startAnimation(animation);
    }
}
