/*
 * An image view whose height follows its width by the ratio from the widthRatio and heightRatio
 * attributes. Both default to 1, which makes the view square.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solnevik.share.R;

public class RatioImageView extends AppCompatImageView {

    //设置的宽高和比例相关
    private float widthRatio;
    private float heightRatio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.RatioImageView);
        widthRatio = ta.getInteger(R.styleable.RatioImageView_widthRatio, 1);
        heightRatio = ta.getInteger(R.styleable.RatioImageView_heightRatio, 1);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A widthRatio of 0 keeps the size from super.onMeasure.
        if (widthRatio == 0)
            return;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width comes from the spec size. For example, 320 px with a 16:9 ratio gives 320 / 16
        // * 9 = 180 px tall.
        setMeasuredDimension(width, Math.round(width / widthRatio * heightRatio));
    }
}
