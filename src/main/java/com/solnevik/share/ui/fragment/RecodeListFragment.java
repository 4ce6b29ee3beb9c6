/*
 * Lists transfer records of one kind, chosen by the recode_type argument, grouped by day. Loaded
 * ShareItems go through RecodeLoader.groupByDay and into a RecodeListAdapter built for that type.
 * The static stale flags in ShareTaskQueue are checked on resume and when the list becomes
 * visible. A set flag for this list's kind is cleared and triggers reloadData.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.share.ShareTaskQueue;
import app.loader.AsyncLoader;
import app.loader.RecodeLoader;
import app.share.item.ShareItem;
import com.solnevik.share.R;
import com.solnevik.share.ui.adapter.RecodeListAdapter;
import rx.functions.Action1;

import java.util.List;

/**
 * 传输记录列表，recode_type 为 1 时是接收，0 时是发送
 */
public class RecodeListFragment extends BaseListFragment<ShareItem> {

    private RecyclerView recodeRecycler;
    private RecodeListAdapter recodeAdapter;
    /**
     * Stays 1 until onViewCreated reads the argument, so a stale-flag check that runs before then
     * treats this list as a receive list.
     */
    private int recodeType = 1;

    @Override
    public void onResume() {
        super.onResume();
        // Each ShareTaskQueue flag is cleared by the list that reacts to it, so one set flag
        // causes one reload. receivedRecordsStale is handled by any list except send (0).
        // sentRecordsStale is handled only by the send list.
        if (ShareTaskQueue.receivedRecordsStale
                && recodeType != 0
                ) {
            ShareTaskQueue.receivedRecordsStale = false;
            reloadData();
        }
        // The two conditions exclude each other through recodeType, so one onResume call reloads
        // at most once.
        if (ShareTaskQueue.sentRecordsStale &&
                recodeType == 0) {
            ShareTaskQueue.sentRecordsStale = false;
            reloadData();
        }
    }

    @Override
    protected void showItems(List<ShareItem> items) {
        RecodeLoader.groupByDay(items)
                .subscribe(new Action1<RecodeLoader.DayResult>() {
                    @Override
                    public void call(RecodeLoader.DayResult files) {
                        // A null grouping is dropped, which leaves the previous days on screen.
                        if (files == null)
                            return;
                        recodeAdapter.setData(files.days, files.itemsByDay);
                    }
                });
    }

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        if (recodeAdapter != null) {
            recodeAdapter.updateSectionStates();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // These are the same flag checks as in onResume(), repeated when the list becomes visible
        // unless isHidden() is true.
        if (visible && !isHidden()) {
            if (ShareTaskQueue.receivedRecordsStale
                    && recodeType != 0) {
                ShareTaskQueue.receivedRecordsStale = false;
                reloadData();
            }
            if (ShareTaskQueue.sentRecordsStale && recodeType == 0) {
                ShareTaskQueue.sentRecordsStale = false;
                reloadData();
            }
        }
    }

    @Override
    protected AsyncLoader<ShareItem> createLoader() {
        return new RecodeLoader(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_recode_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type is read first because the adapter and loadData both take it. With no arguments,
        // or no recode_type key, the default of 1 is kept.
        recodeType = getArguments() != null
                ? getArguments().getInt("recode_type", recodeType)
                : recodeType;
        recodeRecycler = (RecyclerView) view.findViewById(R.id.recode_recycler);
        recodeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recodeRecycler.setItemAnimator(null);
        recodeAdapter = new RecodeListAdapter(recodeType);
        recodeRecycler.setAdapter(recodeAdapter);
        // The type is passed to loadData before reloadData starts the first load.
        loadData(recodeType);
        reloadData();
    }
}
