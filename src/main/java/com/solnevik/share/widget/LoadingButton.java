/*
 * Shows the state of one transfer task as one of several stacked child views: a "Canceled" or
 * "Failed" label, a success mark, a transferring view, or a not-started view with a rotating
 * animation. updateState has to be called every time the task changes. Clicks on the transferring
 * view and the not-started view both go to the close listener.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.share.item.TaskItem;

import com.solnevik.share.R;

/**
 * Listens for clicks on its transferring and not-started children, not on the button as a whole.
 */
public class LoadingButton extends FrameLayout implements View.OnClickListener {
    View transView;
    View successView;
    View noStartView;
    TextView cancelView;
    View animationView;

    public interface OnCloseListener {
        void onClose();
    }

    private Animation rotateAnimation;

    OnCloseListener closeListener;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.loading_button_item_layout, this);

        transView = findViewById(R.id.item_trans);
        successView = findViewById(R.id.item_success);
        cancelView = (TextView) findViewById(R.id.item_cancel);
        noStartView = findViewById(R.id.item_no_start);
        animationView = findViewById(R.id.item_animation);
        transView.setOnClickListener(this);
        noStartView.setOnClickListener(this);
        // Loaded once and reused for every not-started state. The linear interpolator keeps the
        // rotation at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.mettle_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }


    /**
     * Flags are checked in order: cancelled, completed, transferring, started. The first true one wins, and
     * each branch sets every view so a reused button keeps no stale state.
     */
    public void updateState(TaskItem taskItem) {
        // Cancelled is checked before completed, so a task with both flags shows "Canceled".
        if (taskItem.cancelled) {
            transView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText("Canceled");
            noStartView.setVisibility(View.GONE);
            // Stops the spinner that an earlier not-started state may have started.
            animationView.clearAnimation();
        } else if (taskItem.completed) {
            transView.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            noStartView.setVisibility(View.GONE);
            animationView.clearAnimation();
        } else if (taskItem.transferring) {
            transView.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            noStartView.setVisibility(View.GONE);
            animationView.clearAnimation();
        } else if (taskItem.started) {
            transView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText("Failed");
            noStartView.setVisibility(View.GONE);
            animationView.clearAnimation();
        } else {
            transView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            noStartView.setVisibility(View.VISIBLE);
            // Each call restarts the rotation from the beginning.
            animationView.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // If no listener is set, clicks do nothing.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Replaces any previous listener; passing null turns click handling off.
     */
    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
