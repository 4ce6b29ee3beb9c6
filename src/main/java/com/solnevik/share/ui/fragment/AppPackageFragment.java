/*
 * Lists APK files in a four-column grid through ApkListLoader, following the same flow as the
 * installed-apps list. onViewCreated sets up the grid and adapter, then reloadData starts the
 * load, and showItems hands each result to the adapter.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.ApkListLoader;
import app.loader.AsyncLoader;
import app.share.item.ApkFileItem;

import com.solnevik.share.R;
import com.solnevik.share.ui.adapter.SimpleAppListAdapter;

import java.util.List;

public class AppPackageFragment extends BaseListFragment<ApkFileItem> {

    private RecyclerView listView;

    private SimpleAppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_app_package_fragment_layout, container, false);
    }

    @Override
    protected void showItems(List<ApkFileItem> items) {
        // Null results are dropped, keeping whatever the adapter already shows.
        if (items == null) {
            return;
        }
        adapter.setItems(items);
    }

    @Override
    public void onError() {
        // Delegates to BaseListFragment, whose onError is empty, so a failed load leaves the grid
        // unchanged.
        super.onError();
    }

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        // Skips the refresh until onViewCreated has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected AsyncLoader<ApkFileItem> createLoader() {
        return new ApkListLoader(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RecyclerView) view.findViewById(R.id.app_install_list_view);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        listView.setItemAnimator(null);
        adapter = new SimpleAppListAdapter();
        listView.setAdapter(adapter);
        reloadData();
    }

}
