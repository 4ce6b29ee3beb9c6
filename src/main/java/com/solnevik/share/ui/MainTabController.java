/*
 * Keeps a TabView and a ViewPager in step over six fixed tabs. A tab tap (onTabSelected) and a
 * page swipe (onPageSelected) both go through selectTab, which records the index and moves the
 * other widget. The recorded index stops the echo from the moved widget from running the selection
 * again. Back presses are offered to the fragment the pager adapter last made primary.
 */
package com.solnevik.share.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseFragment;
import com.solnevik.share.widget.TabView;
import com.solnevik.share.widget.TabView.TabItem;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements TabView.OnTabSelectListener, OnPageChangeListener {
    private MainActivity activity;
    private TabPagerAdapter pagerAdapter;
    /**
     * -1 means nothing is selected yet, so the first call to selectTab with a valid index goes
     * through.
     */
    private int selectedIndex = -1;
    private List<TabItem> tabs = new ArrayList<>();
    private TabView tabView;
    private ViewPager viewPager;

    public MainTabController(MainActivity activity) {
        this.activity = activity;
        this.tabView = activity.findViewById(R.id.tab_view);
        this.tabView.setTabListener(this);
        this.viewPager = activity.findViewById(R.id.main_pager);
        this.viewPager.addOnPageChangeListener(this);
        // A limit of 12 is above the six pages, so pages once created stay attached instead of
        // being destroyed when swiped away.
        this.viewPager.setOffscreenPageLimit(12);
        initTabs();
    }

    private void initTabs() {
        this.tabs.clear();
        // page values 0 to 5 equal list positions. onTabSelected uses page as the pager's
        // index and TabPagerAdapter builds pages from it, so the order must stay aligned.
        this.tabs.add(TabView.createTabItem(R.drawable.icon_file_list_selector, 0));
        this.tabs.add(TabView.createTabItem(R.drawable.icon_file_recode_selector, 1));
        this.tabs.add(TabView.createTabItem(R.drawable.icon_file_app_selector, 2));
        this.tabs.add(TabView.createTabItem(R.drawable.icon_file_pic_selector, 3));
        this.tabs.add(TabView.createTabItem(R.drawable.icon_file_music_selector, 4));
        this.tabs.add(TabView.createTabItem(R.drawable.icon_file_video_selector, 5));
        this.tabView.setTabs(this.tabs);
        this.pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), this.tabs);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Starts on page 2; the page listener is already registered, so if the pager reports this
        // change, selectTab marks the matching tab.
        this.viewPager.setCurrentItem(2);
    }

    public boolean handleBackPressed() {
        BaseFragment fragment = this.pagerAdapter.getPrimaryFragment();
        if (fragment == null) {
            return false;
        }
        // Back is consumed when the current fragment reports handleBackPressed; before any page is
        // primary, it is not consumed.
        return fragment.handleBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public boolean selectTab(int index) {
        // Out-of-range indexes and repeats of the current index return false without touching
        // either widget; this ends the loop when setCurrentItem fires onPageSelected for the same
        // index.
        if (index >= this.tabs.size() || this.selectedIndex == index) {
            return false;
        }
        this.selectedIndex = index;
        this.viewPager.setCurrentItem(this.selectedIndex);
        this.tabView.setSelect(index);
        return true;
    }

    @Override
    public void onTabSelected(TabItem tab) {
        selectTab(tab.page);
    }
}
