/*
 * Browses the file system as a vertical list, with a horizontal breadcrumb row above it for the
 * current path. Moving into an entry and moving to a directory go through the same four steps: set
 * the loader argument to the path, filter the list adapter by it, update the breadcrumb, then
 * reload. Back presses climb to the parent reported by the breadcrumb adapter until it has none.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.AsyncLoader;
import app.loader.FileLoader;
import app.share.item.CheckableItem;

import com.solnevik.share.R;
import com.solnevik.share.ui.adapter.FileBreadcrumbAdapter;
import com.solnevik.share.ui.adapter.FileListAdapter;
import com.solnevik.share.util.Analytics;

import java.io.File;
import java.util.List;

public class FileFragment extends BaseListFragment<CheckableItem> {

    private RecyclerView listView;

    private RecyclerView headView;

    private FileListAdapter fileAdapter;

    private FileBreadcrumbAdapter pathAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_file_layout, container, false);
    }

    @Override
    protected void showItems(List<CheckableItem> items) {
        // Unlike the app lists, results go to the adapter without a null check.
        fileAdapter.setItems(items);
    }

    /**
     * Returns true when it moved up a level, and false when the breadcrumb has no parent, leaving
     * the back press to the caller.
     */
    @Override
    public boolean handleBackPressed() {
        // moves to the parent directory when there is one
        File parent = pathAdapter.getParentFile();
        if (parent != null) {
            showDirectory(parent);
            return true;
        }
        return false;
    }

    @Override
    protected void onFirstVisible() {
        Analytics.track("tab.files.IM", null);
    }

    @Override
    protected void onVisibleRefresh() {
        // Also requires isVisible(), so a hidden file tab skips the refresh.
        if (fileAdapter != null && isVisible()) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    protected AsyncLoader<CheckableItem> createLoader() {
        return new FileLoader(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RecyclerView) view.findViewById(R.id.file_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(null);
        fileAdapter = new FileListAdapter(this);
        listView.setAdapter(fileAdapter);

        pathAdapter = new FileBreadcrumbAdapter(this);
        headView = (RecyclerView) view.findViewById(R.id.file_list_view_head);
        headView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        headView.setItemAnimator(null);
        headView.setAdapter(pathAdapter);

        // The empty path is set before the first reload, so the first load runs with "" as its
        // argument.
        loadData("");
        reloadData();
    }


    /**
     * loadData has to come before reloadData so the load uses the chosen entry's path rather than
     * the previous one.
     */
    public void onEntrySelected(CheckableItem entry) {
        loadData(entry.path);
        fileAdapter.setFilterKeyword(entry.path);
        pathAdapter.setPath(entry.path);
        reloadData();
    }

    public void showDirectory(File file) {
        // A null file maps to the empty path, the same one the fragment starts with.
        String path = file != null ? file.getAbsolutePath() : "";
        loadData(path);
        fileAdapter.setFilterKeyword(path);
        pathAdapter.setPath(path);
        reloadData();
    }
}
