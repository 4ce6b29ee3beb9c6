/*
 * Inflates select_view_layout, sets the title text and an optional colour state list from the
 * SelectView attributes, and ties the tag view to the selected state. setSelected calls the
 * framework first, so a colour state list on the title can follow the state, then shows the tag
 * only while selected.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevik.share.R;

public class SelectView extends FrameLayout {

    TextView titleView;
    View tagView;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.select_view_layout, this);
        titleView = findViewById(R.id.title);
        tagView = findViewById(R.id.tag);

        Resources resources = getResources();
        TypedArray typedArray = resources.obtainAttributes(attrs, R.styleable.SelectView);
        // Index 0 is the title and index 1 the text colour list of R.styleable.SelectView. Both are
        // read before recycle.
        String title = typedArray.getString(R.styleable.SelectView_selectTitle);
        ColorStateList selColor = typedArray.getColorStateList(R.styleable.SelectView_selectTitleColor);
        typedArray.recycle();

        // Without the colour attribute the title keeps the colour from the layout.
        if (selColor != null) {
            titleView.setTextColor(selColor);
        }
        // A missing title attribute gives null, which TextView shows as empty text.
        titleView.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        tagView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
