/*
 * Shows photos grouped by folder in a four-column grid in which each folder header takes a full
 * row. Data comes from MainViewMode's photo-folder LiveData, observed with this fragment as
 * lifecycle owner, and each result replaces the adapter's folders and items. refreshAdapter, also
 * run on visible refresh, updates section states on the existing adapter.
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
import com.solnevik.share.ui.adapter.PicAdapter;
import com.solnevik.share.ui.mode.MainViewMode;

public class PicFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private PicAdapter adapter;

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        refreshAdapter();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.updateSectionStates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_pic_file_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.pic_time_recycler);
        layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When the lookup runs before the adapter is assigned, each position takes the
                // full span count.
                if (adapter == null) {
                    return layoutManager.getSpanCount();
                }
                // section headers span the whole row
                return adapter.getItemViewType(position) == 0 ? 4 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        adapter = new PicAdapter();
        recyclerView.setAdapter(adapter);

        ViewModelProviders.of(getActivity())
                .get(MainViewMode.class)
                .getPhotoFoldersLive()
                       .observe(PicFragment.this, new Observer<ImageLoader.FolderResult>() {
                           @Override
                           public void onChanged(ImageLoader.FolderResult result) {
                               // A null result leaves the current folders on screen.
                               if (result == null) {
                                   return;
                               }

                               adapter.setData(result.folders, result.itemsByFolder);
                           }
                       });
    }
}
