/*
 * Draws a horizontal, pill-shaped progress bar. A faint rounded background covers the whole view,
 * then the same shape is drawn in a stronger color, clipped to the completed fraction of the
 * width. setProgress stores the value and schedules a redraw, which works from any thread.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    int progress = 0;
    int maxProgress = 100;
    RectF bounds = new RectF();
    Paint paint = new Paint();
    Paint clipPaint;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        clipPaint.setColor(Color.TRANSPARENT);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0x2BFFFFFF);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, 100, 100, paint);

        // save and restore limit the clip to the foreground pass only.
        canvas.save();

        Rect r = new Rect();
        // Multiplies before dividing so integer math keeps its precision. For example, progress
        // 40, width 300 and max 100 give a clip 120 px wide.
        r.set(0, 0, progress * getWidth() / maxProgress, getHeight());
        canvas.clipRect(r);
        paint.setColor(0x612FFFEF);
        canvas.drawRoundRect(bounds, 100, 100, paint);
        canvas.restore();

    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
