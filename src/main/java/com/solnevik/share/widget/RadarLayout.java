package com.solnevik.share.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings start at startRadius, grow by step px per frame and fade out; they are removed once past
 * half the width.
 */
public class RadarLayout extends View {
    private int color = 0xFF055BFF; // 模块边框颜色
    private int step = 1; // 触角半径的增长步长
    private boolean spreading = false; // 是否在传播状态


    private int startRadius = 50;
    private List<Circle> circles = new ArrayList<>();

    private int spacing = 0; //item“触角之间的间隔”
    private Paint paint;

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);

        startRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }


    // 设置正在传播的状态
    public void startSpreading() {
        spreading = true;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first frame only seeds a ring; growth starts on the next frame.
        if (circles.isEmpty()) {
            circles.add(new Circle(startRadius));
        } else {
            // 所有的圆进行递增
            for (Circle circle : circles) {
                circle.radius += step;
            }

            Circle last = circles.get(circles.size() - 1);
            // Adds a ring once the newest has grown spacing px past startRadius; before measuring,
            // spacing is 0 and a ring is added every frame.
            if (last.radius - startRadius >= spacing) { // 当绘制的最后一个圆距离最小的圆间距大于
                circles.add(new Circle(startRadius));
            }
        }
        List<Circle> removeList = new ArrayList<>();
        int span = getWidth() / 2 - startRadius; // 圆停止扩大时间段

        for (Circle circle : circles) {
            // The 20 px margin keeps a ring past the edge briefly before removal.
            if (circle.radius - 20 > getWidth() / 2) { // 当圆已经大于可以绘制范围，进行移除
                removeList.add(circle);
            } else {
                int deltaRadius = span - circle.radius; // 半径差值
                if (deltaRadius <= 0) { //  节点已经停止扩大，不在移动后进行透明
                    deltaRadius = 0;
                }

                // Alpha falls linearly to 0 at radius span, e.g. span 180 and radius 120 give 60 /
                // 180 * 255 = 85.
                int alpha = (int) ((deltaRadius * 1f / span) * 255); // 计算出透明度

                paint.setAlpha(alpha);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.radius, paint);
            }

        }
        // Removal waits until after the loop, since removing inside the for-each throws
        // ConcurrentModificationException.
        circles.removeAll(removeList);

        // invalidate() from onDraw schedules the next frame, so the rings animate for as long as
        // spreading stays true.
        if (spreading)
            invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // e.g. width 600 and startRadius 120 give (600 - 240) / 2 / 4 = 45 px between rings.
        spacing = (getMeasuredWidth() - startRadius * 2) / 2 / 4; // 计算出等分线的间距
        System.out.println("输出的item间距   " + spacing);
    }

    private class Circle {
        int radius;

        public Circle(int radius) {
            this.radius = radius;
        }
    }
}
