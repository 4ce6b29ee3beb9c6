/*
 * Draws a vertical index bar of A–Z plus "#" and turns touches into a selected letter. The
 * measured height is split into 27 equal rows. A touch maps its y position to a row, highlights
 * that row and notifies the listener. selectLetter and setSelectKey change the highlight from code
 * without notifying.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solnevik.share.base.AppContext;

import java.util.Arrays;
import java.util.List;

public class AZView extends View {
    TextPaint textPaint = null;
    OnLetterChangeListener changeListener;
    /**
     * There are 27 entries; updateSelectionByY clamps to 26, the last index.
     */
    private static final List<String> LETTERS = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    private int itemHeight = 0;
    /**
     * A 4dp shift added to every letter's baseline.
     */
    private int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
            AppContext.getContext().getResources().getDisplayMetrics());

    /**
     * The row to highlight. It becomes -1 after selectLetter is called with an unknown tag, and
     * then no row is highlighted.
     */
    int selectedIndex = 0;

    float selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
            AppContext.getContext().getResources().getDisplayMetrics());

    float normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
            AppContext.getContext().getResources().getDisplayMetrics());

    public AZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.RED);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void selectLetter(String tag) {
        int newIndex = LETTERS.indexOf(tag);
        if (newIndex == selectedIndex)
            return;

        selectedIndex = newIndex;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < LETTERS.size(); i++) {
            // Size and color are set on every pass because all rows share this one paint.
            if (selectedIndex == i) {
                textPaint.setColor(0xFF095BFF);
                textPaint.setTextSize(selectedTextSize);
            } else {
                textPaint.setTextSize(normalTextSize);
                textPaint.setColor(0xFF8A98BD);
            }

            // For example, with itemHeight 20 and topOffset 8, row 2 ("C") has its baseline at 40
            // + 10 + 8 = 58 and is centered horizontally.
            canvas.drawText(LETTERS.get(i), getWidth() / 2, itemHeight * i + itemHeight / 2 +
                    topOffset, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Integer division: for example 560 / 27 = 20, which leaves 20 px below the last row.
        itemHeight = getMeasuredHeight() / LETTERS.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, including moves, updates the selection, so dragging a finger scrolls
        // through the letters.
        updateSelectionByY(event.getY());
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setChangeListener(OnLetterChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setSelectKey(String selectKey) {
        if (TextUtils.isEmpty(selectKey))
            return;
        // An empty or unknown key keeps the current selection.
        int index = LETTERS.indexOf(selectKey);
        if (index == -1)
            return;
        selectedIndex = index;
        postInvalidate();
    }

    private void updateSelectionByY(float y) {
        // For example, itemHeight 20 and y 95 give row 4 ("E"). A y above or below the bar clamps
        // to "A" or "#".
        int index = (int) (y / itemHeight);
        if (index < 0)
            index = 0;
        else if (index > 26)
            index = 26;

        // Touching the same row again does not notify the listener a second time.
        if (index == selectedIndex)
            return;
        selectedIndex = index;
        invalidate();
        if (changeListener != null) {
            changeListener.onLetterChanged(selectedIndex, LETTERS.get(selectedIndex));
        }
    }

    public interface OnLetterChangeListener {
        void onLetterChanged(int index, String ch);
    }

}
