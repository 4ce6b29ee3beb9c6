/*
 * Lists installed apps in a four-column grid, loading them through the AppListLoader that
 * BaseListFragment creates on demand. onViewCreated builds the grid and adapter before calling
 * reloadData, so results handed to showItems find the adapter in place.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.AppListLoader;
import app.loader.AsyncLoader;
import app.share.item.InstalledAppItem;

import com.solnevik.share.R;
import com.solnevik.share.ui.adapter.AppListAdapter;

import java.util.List;

public class AppInstallFragment extends BaseListFragment<InstalledAppItem> {

    private RecyclerView listView;

    private AppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_app_install_fragment_layout, container, false);
    }

    @Override
    protected void showItems(List<InstalledAppItem> items) {
        // A null result is dropped, leaving the grid with its previous list.
        if (items == null) {
            return;
        }
        adapter.setItems(items);
    }

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        // The null check covers calls that arrive before onViewCreated has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected AsyncLoader<InstalledAppItem> createLoader() {
        return new AppListLoader(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RecyclerView) view.findViewById(R.id.app_install_list_view);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // With no item animator, notifyDataSetChanged redraws cells without change animations.
        listView.setItemAnimator(null);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);

        reloadData();
    }
}
