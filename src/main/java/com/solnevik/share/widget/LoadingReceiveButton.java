/*
 * Shows a task's state as one of several child views and sends clicks to a listener with two
 * callbacks. A completed task shows an open button, or a success mark when the source fileType is
 * 2. The not-started state runs a rotating animation. Clicking the open button calls onReceive;
 * clicking the transferring or not-started view calls onClose.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.share.item.SendTaskItem;

import com.solnevik.share.R;

public class LoadingReceiveButton extends FrameLayout implements View.OnClickListener {

    public interface OnReceiveListener{
        void onReceive();
        void onClose();
    }

    View successView;
    View transView;
    View rightOpenView;
    TextView cancelView;
    View noStartView;
    View animationView;
    private Animation rotateAnimation;
    OnReceiveListener closeListener;

    public LoadingReceiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.loading_receive_button_item_layout, this);

        // successView gets no click listener.
        successView = findViewById(R.id.item_success);

        transView = findViewById(R.id.item_trans);
        rightOpenView = findViewById(R.id.item_right_open);
        cancelView = (TextView) findViewById(R.id.item_cancel);
        noStartView = findViewById(R.id.item_no_start);
        animationView = findViewById(R.id.item_animation);
        // Unlike a setInterpolator call, this keeps whatever interpolator the animation resource
        // defines.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.mettle_rotate);
        // Three children are click sources, and onClick tells them apart by object identity.
        rightOpenView.setOnClickListener(this);
        noStartView.setOnClickListener(this);
        transView.setOnClickListener(this);
    }

    /**
     * Must be called on every task change. state.source must be non-null for a completed task,
     * because that branch reads its fileType.
     */
    public void updateState(SendTaskItem state) {
        // Hidden up front; only the completed branch with source.fileType 2 shows it again.
        successView.setVisibility(View.GONE);
        // Flags are checked in order: cancelled, completed, transferring, started. The first true one wins.
        if (state.cancelled) {
            transView.setVisibility(View.GONE);
            rightOpenView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText("Canceled");
            noStartView.setVisibility(View.GONE);
            // Stops any spinner left over from an earlier not-started state.
            animationView.clearAnimation();
        } else if (state.completed) {
            transView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            noStartView.setVisibility(View.GONE);
            animationView.clearAnimation();

            // For source.fileType 2 the success view takes the place of the open button.
            if(state.source.fileType == 2){
                rightOpenView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
            }
            else{
                // Other file types get the open button, whose click calls onReceive.
                rightOpenView.setVisibility(View.VISIBLE);
                successView.setVisibility(View.GONE);
            }
        } else if (state.transferring) {
            transView.setVisibility(View.VISIBLE);
            rightOpenView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            noStartView.setVisibility(View.GONE);
            animationView.clearAnimation();
        } else if (state.started) {
            transView.setVisibility(View.GONE);
            rightOpenView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText("Failed");
            noStartView.setVisibility(View.GONE);
            animationView.clearAnimation();
        } else {
            transView.setVisibility(View.GONE);
            rightOpenView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            noStartView.setVisibility(View.VISIBLE);
            animationView.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // Identity check: only the open button means receive, and every other registered child
        // means close.
        if (rightOpenView == v){
            if(closeListener != null) {
                closeListener.onReceive();
            }
        }else {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    /**
     * Passing null clears the listener, and clicks then do nothing.
     */
    public void setCloseListener(OnReceiveListener closeListener) {
        this.closeListener = closeListener;
    }
}
