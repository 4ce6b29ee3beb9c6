package com.solnevik.share.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.AsyncLoader;
import app.loader.ImageLoader;
import app.share.item.ImageItem;
import com.solnevik.share.R;
import com.solnevik.share.ui.mode.MainViewMode;
import com.solnevik.share.util.Analytics;
import e.n.b_2;

import java.util.List;

/**
 * 图片
 */
public class PhotoTabFragment extends BaseListFragment<ImageItem> implements
        View.OnClickListener {

    /**
     * Both children are built fresh in onViewCreated, so these stay null until the view exists.
     */
    View picTimeButton;
    View picFileButton;
    PhotoTimeFragment picTimeFragment;
    PicFragment picFileFragment;

    MainViewMode mainViewMode;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment_pic_layout, container, false);
        return rootView;
    }

    @Override
    protected void showItems(List<ImageItem> items) {
        // The folder grouping feeds the status live data and the date grouping the size live data,
        // which PhotoTimeFragment observes. A null result is dropped, so the last grouping stays
        // on screen.
        ImageLoader.groupByFolder(items)
                .b(new b_2<ImageLoader.FolderResult>() {
                    @Override
                    public void a(ImageLoader.FolderResult files) {
                        if (files == null)
                            return;
                        mainViewMode.getStatusLive().a(files);
                    }
                });
        ImageLoader.groupByDate(items)
                .b(new b_2<ImageLoader.DateResult>() {
                    @Override
                    public void a(ImageLoader.DateResult files) {
                        if (files == null)
                            return;
                        mainViewMode.getSizeLive().a(files);
                    }
                });
    }

    @Override
    protected void onFirstVisible() {
        Analytics.onEvent("tab.photo.IM", null);
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
        // Both children get the same flag, whichever sub-tab is selected.
        dispatchUserVisibility(picTimeFragment, visible);
        dispatchUserVisibility(picFileFragment, visible);
    }

    @Override
    protected AsyncLoader<ImageItem> observeViewModel() {
        return new ImageLoader(this);
    }

    private void switchTab(boolean isTimeTab) {
        if(isTimeTab){
            FragmentTransaction transaction = this.j().a();
            transaction.b(picTimeFragment);
            transaction.a(picFileFragment);
            transaction.a();
            // refreshList does nothing until the time fragment's view has created its adapter.
            picTimeFragment.refreshList();
        }else {
            FragmentTransaction transaction = this.j().a();
            transaction.a(picTimeFragment);
            transaction.b(picFileFragment);
            transaction.a();
            picFileFragment.observeViewModel();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click not from the time button counts as the folder button. Clicking the tab that is
        // already selected returns before logging or running a transaction.
        boolean isTimeTab = v == picTimeButton;
        if(picTimeButton.isSelected() == isTimeTab) return;
        Analytics.onEvent(isTimeTab ? "tab.photo.photos.IM" :
                "tab.photo.albums.IM", null);
        picTimeButton.setSelected(isTimeTab);
        picFileButton.setSelected(!isTimeTab);
        switchTab(isTimeTab);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped through d(), the same call PhotoTimeFragment uses, so the size data set here
        // reaches the time grid.
        mainViewMode = ViewModelProviders.of(d()).get(MainViewMode.class);
        picTimeButton = view.findViewById(R.id.pic_time);
        picFileButton = view.findViewById(R.id.pic_file);
        picTimeFragment = new PhotoTimeFragment();
        picFileFragment = new PicFragment();
        // The time tab starts selected, and onClick compares against this state.
        picTimeButton.setSelected(true);
        picTimeButton.setOnClickListener(this);
        picFileButton.setOnClickListener(this);
        FragmentTransaction transaction = j().a();
        transaction.a(R.id.pic_content, picFileFragment);
        transaction.a(R.id.pic_content, picTimeFragment);
        transaction.a();
        // mainViewMode is assigned above, because the showItems callbacks use it without a null
        // check.
        reloadData();
    }
}
