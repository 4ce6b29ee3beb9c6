/*
 * Places one clickable child per distinct wifiName around a central clear area, and a tap reports
 * that user's MediaInfo. addUser inflates and tags each child, and onMeasure measures every child
 * at its natural size. onLayout then asks allocatePosition for each child's spot. A spot is chosen
 * once per tag and cached in positions. Each chosen spot also grows occupiedRects, and together
 * with centerRect, which onSizeChanged sets, that list limits where later children may start. The
 * wifiName string links the child's tag, the users map and the positions cache.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.item.MediaInfo;

import com.solnevik.share.R;
import com.solnevik.share.util.UserIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scatters one view per user at random spots outside a square around the centre. Each user is
 * keyed by MediaInfo.wifiName.
 */
public class ScanWifiFramlayout extends FrameLayout implements View.OnClickListener {

    /**
     * Keyed by wifiName. onClick finds the tapped child's MediaInfo here through the child's tag.
     */
    Map<String, MediaInfo> users = new HashMap<>();

    private Map<String, Rect> positions = new HashMap<>();

    /**
     * Holds each placed child's rect widened by margin on every side. isPositionFree rejects any
     * new top-left corner inside one of them.
     */
    private List<Rect> occupiedRects = new ArrayList<>();

    /**
     * Square reaching 94 dp from the middle to each edge, set in onSizeChanged. No child's
     * top-left corner may fall inside it.
     */
    Rect centerRect = new Rect();

    private UserClickListener clickListener;

    /**
     * 30 dp in pixels. It keeps spots away from the right and bottom edges and pads each occupied
     * rect.
     */
    private int margin = 0;

    public ScanWifiFramlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
    }


    private View createUserView(MediaInfo info) {
        View userView = LayoutInflater.from(getContext()).inflate(R.layout.scan_item_view, null, false);
        TextView nameView = userView.findViewById(R.id.user_name);
        ImageView headView = userView.findViewById(R.id.user_head);
        nameView.setText(info.userName);
        headView.setImageResource(UserIdentity.getAvatarResIdAt(info.userHead));
        return userView;
    }

    public void addUser(MediaInfo info) {
        // A later MediaInfo with an already known wifiName is dropped, so the first one and its
        // view stay.
        if (users.containsKey(info.wifiName)) {
            return;
        }
        users.put(info.wifiName, info);
        View userView = createUserView(info);
        userView.setTag(info.wifiName);
        userView.setOnClickListener(this);
        addView(userView);
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The tag is the wifiName set in addUser, so this returns the MediaInfo stored for it.
            clickListener.onUserClick(users.get((String) v.getTag()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() == 0)
            return;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Spots are cached per tag, so later layout passes leave each child where it first
            // landed, and only new children get a random spot.
            final Rect r = allocatePosition((String) child.getTag());
            child.layout(r.left, r.top, r.left + child.getMeasuredWidth(),
                    r.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCnt = getChildCount();
        for (int i = 0; i < childCnt; i++) {
            final View child = getChildAt(i);
            // UNSPECIFIED lets each child take its natural size whatever this layout's size is.
            // allocatePosition reads that size to build the child's rect.
            if (child != null)
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int span = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94f, getResources().getDisplayMetrics());
        // With a density of 3, span is 282 px, so on a 1080 x 1920 view the square runs from (258,
        // 678) to (822, 1242).
        centerRect.set(getWidth() / 2 - span, getHeight() / 2 - span, getWidth() / 2 + span, getHeight() / 2 + span);
    }

    public void setClickListener(UserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private Rect allocatePosition(String name) {

        // A cached rect is returned unchanged, and nothing more is added to occupiedRects.
        if (positions.get(name) != null) {
            return positions.get(name);
        }

        Rect rect = new Rect();
        // The rect is cached before a spot is chosen. It spans the child's measured size, and
        // onLayout places the child at its left and top.
        positions.put(name, rect);
        // Starting l at 0 forces at least one random draw.
        int l = 0;
        int t = 0;
        // pick random spots until one lies outside the centre area and the occupied rects
        while (l == 0 || !isPositionFree(l, t)) {
            int span = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
            int maxLeft = getWidth() - span - margin;
            int maxTop = getHeight() - span - margin;
            // With span and margin both 60 px and a width of 1080, maxLeft is 960 and l falls in [60,
            // 960). t is drawn the same way from the height.
            l = (int) (Math.random() * (maxLeft - span) + span);
            t = (int) (Math.random() * (maxTop - span) + span);
        }

        rect.left = l;
        rect.top = t;
        // The child is found by its tag and must already be measured, which onMeasure does before
        // layout.
        View child = findViewWithTag(name);
        rect.right = l + child.getMeasuredWidth();
        rect.bottom = t + child.getMeasuredHeight();

        Rect target = new Rect();
        target.set(rect);
        // Only this padded copy is stored. Later children are tested by their top-left corner
        // alone, not their full extent.
        target.set(rect.left - margin, rect.top - margin, rect.right + margin, rect.bottom + margin);
        occupiedRects.add(target);
        return rect;
    }

    private boolean isPositionFree(int left, int top) {
        // Rect.contains includes the left and top edges and excludes the right and bottom edges.
        if (centerRect.contains(left, top))
            return false;
        if (occupiedRects.isEmpty())
            return true;
        for (Rect rect : occupiedRects) {
            if (rect.contains(left, top))
                return false;
        }
        return true;
    }


    public interface UserClickListener {
        void onUserClick(MediaInfo info);
    }
}
