/*
 * Side drawer container that slides a left menu (bottomView) in from the left edge, over a content
 * area, while moving a dimmed background view. The offset is the background's x position, set only
 * by setOffset. It is changed by finger drags, routed through onInterceptTouchEvent and
 * handleTouchMove into onTouchEvent, and by Scroller animations that computeScroll advances each
 * frame. openState holds the target state, and it decides where a drag may start and how a release
 * snaps.
 */
package com.solnevik.share.sideslip;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.solnevik.share.R;

public class SideslipView extends FrameLayout implements View.OnClickListener {
    /**
     * 底部菜单view
     */
    private FrameLayout bottomView;
    /**
     * 内容容器
     */
    private FrameLayout contentView;
    /**
     * 背景
     */
    private View backgroundView;


    /**
     * 触摸事件可滑动的区域
     */
    private int touchScrollX = 200;
    /**
     * Touch-down point, recorded in onInterceptTouchEvent and used by onTouchEvent as the origin
     * of the drag.
     */
    private int downX;
    private int downY;
    /**
     * Once the state leaves idle, it stays fixed for the rest of the gesture; only down, up or
     * cancel reset it.
     */
    private int dragState = DRAG_IDLE;//拖动状态
    private static final int DRAG_START_X = 1;
    private static final int DRAG_START_Y = 2;
    private static final int DRAG_IDLE = 0;
    private int touchSlop;

    private static final int STATE_OPEN = 0;
    private static final int STATE_CLOSE = 1;

    private int openState = STATE_CLOSE;//默认关闭状态


    private Scroller scroller = null;

    public SideslipView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.sideslip_view_layout, this);
        bottomView = findViewById(R.id.bottom_view);
        // Replaces the 200 default with 10dp, so a closed drawer can be dragged only from a thin
        // strip at the left edge.
        touchScrollX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        contentView = findViewById(R.id.content_view);
        backgroundView = findViewById(R.id.back_ground_view);
        backgroundView.setClickable(false);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        findViewById(R.id.back_ground_view).setClickable(true);
        scroller = new Scroller(context);
    }

    /**
     * 设置偏移X值
     */
    private void setOffset(int moveX) {
        // Before layout the width is 0, so nothing is moved and the division below is never
        // reached.
        if (bottomView == null || bottomView.getWidth() == 0) return;
        if (moveX < 0) {
            moveX = 0;
        } else if (moveX > bottomView.getWidth()) {
            moveX = bottomView.getWidth();
        }
        // At offset 0 the menu sits one full width to the left, off screen; at offset width it
        // sits flush at x 0.
        bottomView.setX(moveX - bottomView.getWidth());
        // Alpha runs from 0 to 100 and is then divided by 255, so the background dims at most to
        // about 0.39; with width 300 and offset 150, alpha is 50, which gives about 0.196.
        int alpha = Math.abs(moveX) * 100 / bottomView.getWidth();
        backgroundView.setAlpha(alpha / 255f);
        backgroundView.setX(moveX);

        if (bottomView.getVisibility() == View.INVISIBLE) {
            bottomView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 滑动宽度
     */
    private int getScrollWidth() {
        // The background's x is the current offset, because setOffset moves it by exactly moveX.
        return (int) backgroundView.getX();
    }

    /**
     * 开左侧菜单
     */
    public void openLeft(boolean animation) {
        // The state changes before the animation starts, so a tap on the background during the
        // slide already closes the drawer.
        openState = STATE_OPEN;
        backgroundView.setOnClickListener(this);
        if (animation) {
            int startX = getScrollWidth();
            int distance = bottomView.getWidth() - startX;
            // Duration scales with the distance left to go; with width 300 and start 100, it is
            // 500 * 200 / 300 = 333 ms.
            int duration = 500 * distance / bottomView.getWidth();
            scroller.startScroll(startX, 0, distance, 0, duration);
            invalidate();
        } else {
            setOffset(bottomView.getWidth());
        }
    }


    /**
     * 关闭左侧菜单
     */
    public void close(boolean animation) {
        openState = STATE_CLOSE;
        backgroundView.setOnClickListener(null);
        if (animation) {
            int startX = getScrollWidth();
            int distance = 0 - startX;
            // From a fully open drawer of width 300, the distance is -300 and the duration 500 ms.
            int duration = 500 * Math.abs(distance) / bottomView.getWidth();
            scroller.startScroll(startX, 0, distance, 0, duration);
            invalidate();
        } else {
            setOffset(0);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the next scroller position and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            invalidate();
        } else {
            // After the animation, the background takes clicks only when the drawer is open.
            backgroundView.setClickable(openState == STATE_OPEN);
        }
    }

    @Override
    public void onClick(View v) {
        close(true);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation is running, gestures are neither tracked nor intercepted.
        if (!scroller.isFinished()) return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                dragState = DRAG_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragState = DRAG_IDLE;
                break;
            case MotionEvent.ACTION_UP:
                dragState = DRAG_IDLE;
                break;

        }
        // Only a confirmed horizontal drag takes the gesture away from the children, so later
        // events go to onTouchEvent.
        return dragState == DRAG_START_X;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scroller.isFinished()) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX() - downX;
                // When open, the drag is measured from the fully open offset, so dragging left by
                // 50 on a 300 menu gives 250.
                setOffset(openState == STATE_OPEN ? moveX + bottomView.getWidth() : moveX);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snaps closed after a drag of more than 100 px back from fully open, and open
                // after more than 100 px from closed; shorter drags animate back to the current
                // state. For a width of 300, an open drawer released at 180 closes.
                if (openState == STATE_OPEN && getScrollWidth() < bottomView.getWidth() - 100) {
                    close(true);
                } else if (openState == STATE_CLOSE && getScrollWidth() > 100) {
                    openLeft(true);
                } else {
                    if (openState == STATE_OPEN) {
                        openLeft(true);
                    } else {
                        close(true);
                    }
                }
                break;
            default:
                break;
        }
        // Consumes every event it receives, including ACTION_DOWN, so the rest of the gesture
        // keeps arriving.
        return true;
    }

    /**
     * 设置内容布局
     */
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflates into the content container and adds to what it already holds; it does not
        // replace it.
        inflate(getContext(), layoutResId, contentView);
    }

    /**
     * 设置左侧布局
     */
    public void setLeftView(@LayoutRes int layoutResId) {
        inflate(getContext(), layoutResId, bottomView);
    }


    /**
     * 滑动范围
     */
    public void setTouchScrollX(int touchScrollX) {
        // Also overridable after construction; the value is compared against downX in pixels.
        this.touchScrollX = touchScrollX;
    }

    /**
     * 是否是打开状态
     */
    public boolean isOpen() {
        return openState == STATE_OPEN;
    }

    private void handleTouchMove(MotionEvent e) {
        // Classifies each gesture only once; later moves leave the decision unchanged.
        if (dragState != DRAG_IDLE) return;//已经是拖动状态了,什么都不处理

        // A closed drawer reacts only to touches that start within touchScrollX of the left edge.
        if (downX > touchScrollX && openState == STATE_CLOSE) {
            return;
        }
        if (openState == STATE_OPEN) {
            // An open drawer reacts only to touches that start on the background, to the right of
            // the menu.
            if (downX < bottomView.getWidth()) {
                return;
            }
        }
        final int eventX = (int) e.getX();
        final int eventY = (int) e.getY();
        int distanceX = eventX - downX;
        int distanceY = eventY - downY;
        // 上下滑动距离超过touchSlop且大于左右滑动距离,就标记为垂直拖动
        if (Math.abs(distanceY) > touchSlop && Math.abs(distanceX) < Math.abs(distanceY)) {
            // Marking the drag vertical blocks interception for the rest of the gesture, so child
            // views keep their vertical scrolling.
            dragState = DRAG_START_Y;
            return;
        }
        // A closed drawer accepts only rightward drags past the slop, and an open one only
        // leftward drags, in each case when the drag is mostly horizontal.
        if (openState == STATE_CLOSE && distanceX > touchSlop) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                dragState = DRAG_START_X;
            }
        } else if (openState == STATE_OPEN && distanceX < -touchSlop) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                dragState = DRAG_START_X;
            }
        }
    }


}
