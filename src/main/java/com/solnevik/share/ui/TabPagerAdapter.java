/*
 * Builds the main pager's fragments from the tab list and records which fragment is primary so
 * that back presses can reach it.
 */
package com.solnevik.share.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.solnevik.share.base.BaseFragment;
import com.solnevik.share.ui.fragment.AppTabFragment;
import com.solnevik.share.ui.fragment.FileFragment;
import com.solnevik.share.ui.fragment.MusicFragment;
import com.solnevik.share.ui.fragment.PhotoTabFragment;
import com.solnevik.share.ui.fragment.RecodeTabFragment;
import com.solnevik.share.ui.fragment.VideoFragment;
import com.solnevik.share.widget.StateFragmentPagerAdapter;
import com.solnevik.share.widget.TabView.TabItem;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends StateFragmentPagerAdapter {

    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Updated by setPrimaryItem, which the pager calls for the page it shows.
     */
    private BaseFragment primaryFragment;

    public TabPagerAdapter(FragmentManager fm, List<TabItem> tabs) {
        super(fm);
        // Copies into its own list; a null list gives an adapter with no pages.
        this.tabs.clear();
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
    }

    @Override
    public int getCount() {
        // The count follows the copied tab list, which is six for the main screen.
        return this.tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The page is chosen by the tab's page number, not its position: 0 to 5 map to file, recode,
        // app, photo, music and video, and any other value falls back to FileFragment.
        switch (this.tabs.get(position).page) {
            case 0:
                return new FileFragment();
            case 1:
                return new RecodeTabFragment();
            case 2:
                return new AppTabFragment();
            case 3:
                return new PhotoTabFragment();
            case 4:
                return new MusicFragment();
            case 5:
                return new VideoFragment();
            default:
                return new FileFragment();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Objects that are not a BaseFragment leave the previous value in place.
        if (object instanceof BaseFragment) {
            primaryFragment = (BaseFragment) object;
        }
    }

    /**
     * Null until the pager first sets a primary BaseFragment; MainTabController treats null as
     * back not handled.
     */
    public BaseFragment getPrimaryFragment() {
        return primaryFragment;
    }
}
