/*
 * Shows one music grouping as a sectioned list with an A–Z letter bar beside it, keeping the two
 * in step in both directions. The grouping comes from MainViewMode under the type argument, 0 when
 * absent, and each new value replaces the adapter data and selects the first section's letter.
 * Touching the bar scrolls the list to the matching section, and user drags of the list move the
 * bar's selection to the section at the top. Scrolls started by the bar are not drags, so they do
 * not feed back into it.
 */
package com.solnevik.share.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.MusicLoader;
import app.share.item.ToggleOption;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseFragment;
import com.solnevik.share.ui.adapter.MusicAdapter;
import com.solnevik.share.ui.mode.MainViewMode;
import com.solnevik.share.widget.AZView;

import java.util.List;

public class MusicSongFragment extends BaseFragment implements AZView.OnLetterChangeListener {

    private RecyclerView recyclerView;

    private MusicAdapter adapter;

    AZView azView;

    private int mediaType = 0;

    @Override
    protected void onVisibleRefresh() {
        super.onVisibleRefresh();
        refreshAdapter();
    }

    public void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // dragging stays true from the start of a finger drag until the list comes to rest, so
            // the settling scroll of a fling still updates the letter.
            boolean dragging = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && dragging) {
                    dragging = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Programmatic scrolls, such as those from onLetterChanged, never set dragging and
                // return here.
                if (!dragging) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int topIndex = linearLayoutManager.findFirstVisibleItemPosition();
                    if (topIndex == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Any exception from getSection is ignored, leaving the bar's letter as it
                    // was.
                    try {
                        ToggleOption section = adapter.getSection(topIndex);
                        if (section == null) {
                            return;
                        }
                        azView.selectLetter(section.label);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void refreshAdapter() {
        if (adapter != null) {
            // Re-reads section checked states so that selections made elsewhere show here.
            adapter.updateSectionStates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_music_song_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments mediaType stays 0, the same position MusicFragment uses for songs.
        if (getArguments() != null) {
            mediaType = getArguments().getInt("type");

        }
        recyclerView = (RecyclerView) view.findViewById(R.id.music_song_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);

        adapter = new MusicAdapter();
        recyclerView.setAdapter(adapter);

        azView = (AZView) view.findViewById(R.id.az_view);
        azView.setChangeListener(this);

        ViewModelProviders.of(getActivity())
                .get(MainViewMode.class)
                .getItems(mediaType)
                .observe(MusicSongFragment.this, new Observer<MusicLoader.MusicIndex>() {
                    @Override
                    public void onChanged(MusicLoader.MusicIndex musicIndex) {
                        if (musicIndex == null) {
                            return;
                        }

                        // After each new dataset the bar jumps to the first section's letter.
                        adapter.setData(musicIndex.sections, musicIndex.itemsByLetter);

                        try {
                            ToggleOption section = adapter.getSection(0);
                            if (section == null) {
                                return;
                            }
                            azView.selectLetter(section.label);
                        } catch (Exception e) {

                        }
                    }
                });

        attachScrollListener();
    }

    @Override
    public void onLetterChanged(int position, String letter) {
        if (adapter == null) {
            return;
        }
        // The search below assumes sections are in ascending sortOrder. With sortOrders 0, 3 and
        // 7, position 5 picks index 2, position 2 picks index 1, and position 9 matches none and
        // falls back to the last index, 2.
        List<ToggleOption> sections = adapter.getSections();
        if (sections.isEmpty()) {
            return;
        }
        // first section at or after the letter, else the last one
        int groupPos = -1;
        for (int i = 0; i < sections.size(); i++) {
            ToggleOption group = sections.get(i);
            if (group.sortOrder >= position) {
                groupPos = i;
                break;
            }
        }
        if (groupPos == -1) {
            groupPos = sections.size() - 1;
        }
        int scrollPos = adapter.getSectionStart(groupPos);
        // scrollToPositionWithOffset with 0 puts the section start at the top edge; other layout
        // managers only get scrollToPosition, which brings it into view.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPos, 0);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(scrollPos);
        }
    }

}
