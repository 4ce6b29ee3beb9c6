/*
 * Hosts the photo tab. A loaded list of ImageItem is grouped two ways, by folder and by date, and
 * each grouping is posted to the activity-scoped MainViewMode for the child fragments to pick up.
 * Two child fragments, PhotoTimeFragment and PicFragment, share the pic_content container, and
 * only one is shown at a time. The two header buttons choose which one through onClick and
 * switchTab. onViewCreated has to run first, because it sets mainViewMode and both children before
 * reloadData starts a load.
 */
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
import rx.functions.Action1;

import java.util.List;

/**
 * 图片
 */
public class PhotoTabFragment extends BaseListFragment<ImageItem> implements
        View.OnClickListener {

    /**
     * The selected state of these header buttons records which child is showing, and the time
     * button starts out selected.
     */
    View picTimeButton;
    View picFileButton;
    /**
     * Both children are created in onViewCreated and stay null until then.
     */
    PhotoTimeFragment picTimeFragment;
    PicFragment picFileFragment;

    MainViewMode mainViewMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_pic_layout, container, false);
    }

    @Override
    protected void showItems(List<ImageItem> items) {
        // The folder grouping feeds photoFoldersLive and the date grouping photoDatesLive,
        // which PhotoTimeFragment observes. A null result is dropped, so the last grouping stays
        // on screen.
        ImageLoader.groupByFolder(items)
                .subscribe(new Action1<ImageLoader.FolderResult>() {
                    @Override
                    public void call(ImageLoader.FolderResult files) {
                        if (files == null)
                            return;
                        // postValue is accepted from any thread, so this callback does not have to
                        // run on the main thread.
                        mainViewMode.getPhotoFoldersLive().postValue(files);
                    }
                });
        ImageLoader.groupByDate(items)
                .subscribe(new Action1<ImageLoader.DateResult>() {
                    @Override
                    public void call(ImageLoader.DateResult files) {
                        if (files == null)
                            return;
                        mainViewMode.getPhotoDatesLive().postValue(files);
                    }
                });
    }

    @Override
    protected void onFirstVisible() {
        Analytics.onEvent("tab.photo.IM", null);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        dispatchUserVisibility(picTimeFragment, visible);
        dispatchUserVisibility(picFileFragment, visible);
    }

    @Override
    protected AsyncLoader<ImageItem> createLoader() {
        return new ImageLoader(this);
    }

    /**
     * Shows one child and hides the other in a single transaction, then asks the shown child to
     * refresh; for the time grid that re-runs updateSectionStates on its adapter.
     */
    private void switchTab(boolean isTimeTab) {
        if(isTimeTab){
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.show(picTimeFragment);
            transaction.hide(picFileFragment);
            transaction.commit();
            picTimeFragment.refreshList();
        }else {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.hide(picTimeFragment);
            transaction.show(picFileFragment);
            transaction.commit();
            picFileFragment.refreshAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        boolean isTimeTab = v == picTimeButton;
        // A click on the button that is already selected does nothing, with no event and no
        // transaction. Example: with the time tab showing, clicking picTimeButton gives isTimeTab
        // true, which equals isSelected(), so the method returns.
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
        // Scoped through getActivity(), the same call PhotoTimeFragment uses, so the size data set here
        // reaches the time grid.
        mainViewMode = ViewModelProviders.of(getActivity()).get(MainViewMode.class);
        picTimeButton = view.findViewById(R.id.pic_time);
        picFileButton = view.findViewById(R.id.pic_file);
        picTimeFragment = new PhotoTimeFragment();
        picFileFragment = new PicFragment();
        // This matches the transaction below, which leaves the time child visible and the file
        // child hidden, so the early return in onClick sees the right state from the first click.
        picTimeButton.setSelected(true);
        picTimeButton.setOnClickListener(this);
        picFileButton.setOnClickListener(this);
        FragmentTransaction transaction = beginFreshChildTransaction();
        transaction.add(R.id.pic_content, picFileFragment);
        // The time child is added last and the file child is hidden in the same commit, so only
        // the time grid is visible at start.
        transaction.add(R.id.pic_content, picTimeFragment);
        transaction.hide(picFileFragment);
        transaction.commit();
        // This runs last, after mainViewMode is set, because showItems posts through mainViewMode.
        reloadData();
    }
}
