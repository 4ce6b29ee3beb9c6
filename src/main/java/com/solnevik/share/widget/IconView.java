/*
 * A compound file icon that shows either an image or a short text label, never both. The iconSrc
 * and iconTitle layout attributes set the initial state, and showText and showIcon switch between
 * the two later.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevik.share.R;

public class IconView extends LinearLayout {
    ImageView iconImage;
    TextView titleView;

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.file_default_item_layout, this);
        // Both children come from the inflated layout, which is attached to this view as its
        // parent.
        iconImage = (ImageView) findViewById(R.id.image_icon);
        titleView = (TextView) findViewById(R.id.text_icon);

        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.IconView);
        String title = ta.getString(R.styleable.IconView_iconTitle);
        Drawable imgDrawable = ta.getDrawable(R.styleable.IconView_iconSrc);
        if (imgDrawable != null) {
            iconImage.setImageDrawable(imgDrawable);
        }

        // A non-empty iconTitle wins over iconSrc and hides the image.
        if (TextUtils.isEmpty(title)) {
            iconImage.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            iconImage.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // The TypedArray must be recycled after its values are read.
        ta.recycle();
    }

    public void showText(String suffix) {
        // Hides the image and shows the given text in its place.
        iconImage.setVisibility(View.GONE);
        titleView.setText(suffix);
        titleView.setVisibility(View.VISIBLE);
    }

    public void showIcon() {
        iconImage.setVisibility(View.VISIBLE);
        // Resets the image to the default file icon, replacing any drawable that came from
        // iconSrc.
        iconImage.setImageResource(R.mipmap.icon_file_default);
        titleView.setVisibility(View.GONE);
    }
}
