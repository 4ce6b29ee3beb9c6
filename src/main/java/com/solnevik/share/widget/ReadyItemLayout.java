/*
 * Builds one vertical row from ready_item_layout with a title, an icon, a collapsible description
 * and an open button. Tapping the flag icon shows or hides the description, and the divider always
 * takes the opposite visibility. Tapping open swaps the button for a spinning loading image and
 * then notifies the listener. setSelectedState later settles the row, either restoring the open
 * button or showing a still selected icon. The open button gets its click handler only from
 * setOpenClickListener.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevik.share.R;

public class ReadyItemLayout extends LinearLayout {

    View openView;

    ImageView loadFlagView;

    TextView contentView;

    ImageView iconView;

    ImageView flagView;

    TextView descView;

    View dividerView;

    OpenClickListener openListener;

    /**
     * Loaded once per row and reused by every open click. setInterpolator replaces any
     * interpolator from the resource, so the rotation runs at a constant speed.
     */
    private Animation rotateAnimation;

    public ReadyItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.ready_item_layout, this);
        findViewById(R.id.item_view);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.open_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        this.contentView = findViewById(R.id.item_content);
        this.iconView = findViewById(R.id.item_icon);
        flagView = findViewById(R.id.item_flag);
        openView = findViewById(R.id.open);
        loadFlagView = findViewById(R.id.load_flag);
        descView = findViewById(R.id.item_desc);
        dividerView = findViewById(R.id.item_divider);

        // toggles the description between expanded and collapsed
        flagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads only descView's visibility, so both GONE and INVISIBLE count as
                // collapsed and the next tap expands.
                if (descView.getVisibility() == View.VISIBLE) {
                    flagView.setImageResource(R.mipmap.icon_fszb_more);
                    descView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    flagView.setImageResource(R.mipmap.icon_fszb_more2);
                    descView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setOpenClickListener(OpenClickListener openListener) {
        this.openListener = openListener;
        // Each call installs a new handler, but the handler reads openListener at click time, so
        // the most recent listener is the one told.
        openView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open button becomes GONE before the listener runs, so it takes no further
                // taps until setSelectedState(false) shows it again.
                ReadyItemLayout.this.openView.setVisibility(View.GONE);
                loadFlagView.setVisibility(View.VISIBLE);
                loadFlagView.setImageResource(R.drawable.spinner);
                loadFlagView.startAnimation(rotateAnimation);
                if (ReadyItemLayout.this.openListener != null) {
                    ReadyItemLayout.this.openListener.onOpenClick();
                }
            }
        });
    }

    /**
     * title and desc go to setText(int), so they must be string resource ids, and iconResId must
     * be a drawable resource id.
     */
    public void setItemContent(int title, int desc, int iconResId) {
        contentView.setText(title);
        descView.setText(desc);
        iconView.setImageResource(iconResId);
    }

    /**
     * true hides open and shows loadFlagView with icon_select. false shows open and hides
     * loadFlagView. Both cases clear the spin started by an open click.
     */
    public void setSelectedState(boolean selected) {
        openView.setVisibility(selected ? View.GONE : View.VISIBLE);
        loadFlagView.setVisibility(selected ? View.VISIBLE : View.GONE);
        loadFlagView.clearAnimation();
        if (selected) {
            loadFlagView.setImageResource(R.mipmap.icon_select);
        }
    }

    public interface OpenClickListener {
        void onOpenClick();
    }
}
