/*
 * Horizontal strip of equal-width tabs built from TabItem data. Each tab is an inflated
 * main_tab_item_layout showing the item's icon. setTabs rebuilds the strip and marks the first
 * tab. A tap marks the tapped tab and reports its TabItem to the listener. A marked tab shows its
 * tag view and has its selected state set, and selectedIndex holds that child's index.
 */
package com.solnevik.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnevik.share.R;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout implements View.OnClickListener {

    private List<TabItem> tabs = new ArrayList<>();

    private OnTabSelectListener tabListener;

    /**
     * Child index of the marked tab. addTabs resets it to 0 whenever a non-empty list is added.
     */
    private int selectedIndex;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(List<TabItem> items) {
        removeAllViews();
        tabs.clear();
        // A null list empties the strip but leaves selectedIndex unchanged.
        if (items == null)
            return;
        tabs.addAll(items);
        addTabs();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null)
            return;
        TabItem item = (TabItem) v.getTag();
        // TabItem does not override equals, so indexOf finds the very object stored as the tag.
        setSelect(tabs.indexOf(item));
        // The listener runs on every tap, even when the tapped tab is already marked and setSelect
        // returned early.
        if (tabListener != null) {
            tabListener.onTabSelected(item);
        }
    }

    public void setSelect(int index) {
        // -1 is what indexOf returns for an unknown item. It is ignored, and so is the current
        // index.
        if (index == -1)
            return;
        if (selectedIndex == index)
            return;

        // These bounds checks skip the unmark or mark when the index is past the children.
        // selectedIndex still takes the new value.
        if (getChildCount() > selectedIndex) {
            View child = getChildAt(selectedIndex);
            child.findViewById(R.id.tag).setVisibility(GONE);
            child.setSelected(false);
        }
        selectedIndex = index;
        if (getChildCount() > selectedIndex) {
            View child = getChildAt(selectedIndex);
            child.findViewById(R.id.tag).setVisibility(VISIBLE);
            child.setSelected(true);
        }

    }

    public void setTabListener(OnTabSelectListener listener) {
        tabListener = listener;
    }

    private void addTabs() {
        if (tabs.isEmpty())
            return;
        for (TabItem item : tabs) {
            View itemView = createTabView(item);
            // Width 0 with weight 1 shares the width equally, so with 4 tabs each gets a quarter.
            LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(itemView, params);
        }
        selectedIndex = 0;
        if (getChildCount() > selectedIndex) {
            View child = getChildAt(selectedIndex);
            child.findViewById(R.id.tag).setVisibility(VISIBLE);
            child.setSelected(true);
        }
    }

    private View createTabView(TabItem item) {
        // Inflating without a parent drops the root's layout params from the XML, and addTabs
        // supplies its own.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_tab_item_layout, null, false);
        ImageView iconView = view.findViewById(R.id.icon);
        iconView.setImageResource(item.iconRes);
        view.setTag(item);
        view.setOnClickListener(this);
        return view;
    }

    public static class TabItem {
        public int iconRes;
        public int page;
    }

    public interface OnTabSelectListener {
        void onTabSelected(TabItem item);
    }

    public static TabItem createTabItem(int icon, int page) {
        TabItem item = new TabItem();
        item.iconRes = icon;
        item.page = page;
        return item;
    }
}
