/*
 * Shows the date-grouped images in a three-column grid, refilled each time the activity-scoped
 * MainViewMode publishes a new DateResult. The adapter is built in onViewCreated. refreshList,
 * called from onVisibleRefresh and from PhotoTabFragment when the time tab is shown, re-runs the
 * adapter's section state update.
 */
package com.solnevik.share.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.ImageLoader;
import com.solnevik.share.R;
import com.solnevik.share.base.BaseFragment;
import com.solnevik.share.ui.adapter.PicListAdapter;
import com.solnevik.share.ui.mode.MainViewMode;

/**
 * Grid of images grouped by date, filled from photoDatesLive, which PhotoTabFragment sets.
 */
public class PhotoTimeFragment extends BaseFragment {


    private RecyclerView timeRecycler;
    private PicListAdapter timeAdapter;

    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        refreshList();
    }

    /**
     * Does nothing until onViewCreated has created the adapter.
     */
    public void refreshList() {
        if (timeAdapter != null)
            timeAdapter.updateSectionStates();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_pic_time_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timeRecycler = (RecyclerView) view.findViewById(R.id.pic_time_recycler);
        // Three spans per row; getSpanSize below also uses the literal 3, so change both together.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Example: a header at position 0 followed by five images takes a full row, then rows of 3
        // and 2 cells, and the next header starts a new row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Without an adapter, every item takes the full row.
                if (timeAdapter == null)
                    return gridLayoutManager.getSpanCount();
                // date headers (view type 0) span the whole row
                return timeAdapter.getItemViewType(position) == 0 ? 3 : 1;
            }
        });
        timeRecycler.setLayoutManager(gridLayoutManager);
        // With no item animator, setData repaints the grid without change animations.
        timeRecycler.setItemAnimator(null);
        timeAdapter = new PicListAdapter();
        timeRecycler.setAdapter(timeAdapter);
        ViewModelProviders.of(getActivity()).get(MainViewMode.class)
                .getPhotoDatesLive()
                .observe(PhotoTimeFragment.this, new Observer<ImageLoader.DateResult>() {
                    @Override
                    public void onChanged(ImageLoader.DateResult files) {
                        if (files == null)
                            return;
                        timeAdapter.setData(files.dates, files.itemsByDate);
                    }
                });
    }
}
