/*
 * LinearLayout that, on KITKAT or later, adds the status bar height from StatusBarUtil to its top
 * padding when constructed, so its content starts below the bar.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solnevik.share.util.StatusBarUtil;

public class StatusBarLayout extends LinearLayout {

    public StatusBarLayout(Context context) {
        this(context,null);
    }

    public StatusBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStatusBarPadding();
    }

    /**
     * Adds to the current top padding instead of replacing it, so each extra call moves the
     * content down by one more status bar height. Before KITKAT nothing changes.
     */
    public void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(getContext().getResources());
            setPadding(getPaddingLeft(), getPaddingTop() + statusHeight, getPaddingRight(), getPaddingBottom());
        }
    }
}
