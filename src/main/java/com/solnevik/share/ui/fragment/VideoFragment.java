/*
 * Shows videos as a list grouped into letter sections, with an AZView letter index beside it that
 * works in both directions. Loaded VideoItems are grouped by VideoLoader.groupByLetter and handed
 * to the adapter. Picking a letter in the index scrolls the list to the matching section, and
 * dragging the list moves the index to the section at the top. The adapter and azView are set in
 * onViewCreated before reloadData, because showItems uses both.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.AsyncLoader;
import app.loader.VideoLoader;
import app.share.item.ToggleOption;
import app.share.item.VideoItem;
import com.solnevik.share.R;
import com.solnevik.share.ui.adapter.MediaItemAdapter;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.widget.AZView;
import rx.functions.Action1;

import java.util.List;

/**
 * 视频
 */
public class VideoFragment extends BaseListFragment<VideoItem> implements AZView.OnLetterChangeListener {

    private RecyclerView videoRecycler;
    private MediaItemAdapter videoAdapter;

    @Override
    protected void showItems(List<VideoItem> items) {
        VideoLoader.groupByLetter(items)
                .subscribe(new Action1<VideoLoader.LetterResult>() {
                    @Override
                    public void call(VideoLoader.LetterResult files) {
                        if (files == null)
                            return;
                        // After new data arrives, the index moves to the first section's letter; a
                        // null section or any exception from the lookup leaves the index as it
                        // was.
                        videoAdapter.setData(files.sections, files.itemsBySection);
                        try {
                            ToggleOption section = videoAdapter.getSection(0);
                            if (section==null)return;
                            azView.selectLetter(section.label);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    protected void onFirstVisible() {
        Analytics.onEvent("tab.video.IM", null);
    }

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        if (videoAdapter != null) {
            videoAdapter.updateSectionStates();
        }
    }

    @Override
    protected AsyncLoader<VideoItem> createLoader() {
        return new VideoLoader(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_video_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoRecycler = (RecyclerView) view.findViewById(R.id.video_recycler);
        videoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        videoRecycler.setItemAnimator(null);
        videoAdapter = new MediaItemAdapter();
        videoRecycler.setAdapter(videoAdapter);
        // Found before reloadData, because the result callback in showItems selects a letter on
        // it.
        azView = (AZView) view.findViewById(R.id.az_view);
        azView.setChangeListener(this);
        reloadData();
        // Each call to listenScroll adds another listener, so it is called once here.
        listenScroll();
    }

    public void listenScroll() {
        videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set when a drag starts and cleared only at idle. The fling that follows a drag
            // (SETTLING) therefore still updates the index, while scrolls started by code, such as
            // the jump in onLetterChanged, leave it false.
            boolean isDrag = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isDrag = true;
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isDrag)
                    {
                        isDrag = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // only a user drag moves the letter index
                if (isDrag) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        // The first visible item picks the letter; NO_POSITION, as in an empty
                        // list, is skipped.
                        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        try {
                            ToggleOption section = videoAdapter.getSection(position);
                            if (section==null)return;
                            azView.selectLetter(section.label);
                        } catch (Exception e) {
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onLetterChanged(int sortOrder, String label) {
        if (videoAdapter == null)
            return;
        List<ToggleOption> sections = videoAdapter.getSections();
        // Returns early on an empty list; otherwise the fallback below would set the index to -1.
        if (sections.isEmpty()) {
            return;
        }
        // first section at or after the chosen letter, else the last one
        int index = 0;
        for (int n = 0, l = sections.size(); n < l; n++) {
            if (sections.get(n).sortOrder >= sortOrder) {
                index = n;
                break;
            }
            if (n == l - 1) {
                index = -1;
            }
        }
        if (index == -1)
            index = sections.size() - 1;
        // getSectionStart turns the section index into an adapter position, and an offset of 0
        // puts that position at the top of the list.
        int start = videoAdapter.getSectionStart(index);
        if (videoRecycler.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) videoRecycler.getLayoutManager()).scrollToPositionWithOffset(start, 0);
        } else {
            videoRecycler.getLayoutManager().scrollToPosition(start);
        }
    }

    /**
     * Assigned in onViewCreated and used by showItems and the scroll listener.
     */
    AZView azView;

}
