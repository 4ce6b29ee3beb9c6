/*
 * Loads all music once as TextItems and regroups the same list three ways, by tab positions 0, 1
 * and 2, posting each grouping to the activity-wide MainViewMode. Three MusicSongFragment
 * children, created with type 0 (by default), 1 and 2, each observe the grouping for their type,
 * so the positions used here must agree with those type values. Tab views switch the visible child
 * through show and hide transactions on children that were all added once. currentTab mirrors the
 * visible child.
 */
package com.solnevik.share.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.AsyncLoader;
import app.loader.MusicLoader;
import app.share.item.TextItem;

import com.solnevik.share.R;
import com.solnevik.share.ui.mode.MainViewMode;
import com.solnevik.share.util.Analytics;

import java.util.List;

public class MusicFragment extends BaseListFragment<TextItem> implements View.OnClickListener {

    View songTab;

    View artistTab;

    View albumTab;

    MusicSongFragment songFragment;

    MusicSongFragment artistFragment;

    MusicSongFragment albumFragment;

    MainViewMode viewMode;

    /**
     * Starts at 0 to match songTab being selected and the song child being the only one left
     * visible in onViewCreated.
     */
    private int currentTab = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_music_layout, container, false);
    }

    @Override
    protected void showItems(List<TextItem> items) {
        // Each call groups the same list under a different position, and that position also picks
        // which MainViewMode channel receives the result.
        loadSections(items, 0);
        loadSections(items, 1);
        loadSections(items, 2);
    }


    @Override
    protected void onFirstVisible() {
        Analytics.track("tab.music.IM", null);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        dispatchUserVisibility(songFragment, visible);
        dispatchUserVisibility(artistFragment, visible);
        dispatchUserVisibility(albumFragment, visible);
    }

    @Override
    protected AsyncLoader<TextItem> createLoader() {
        return new MusicLoader(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed as an int, so each tab view needs a numeric tag; a non-numeric one
        // makes parseInt throw NumberFormatException. Values 0, 1 and 2 pick the song, artist and
        // album tabs.
        int type = Integer.parseInt(String.valueOf(v.getTag()));

        // A tap on the tab already showing does nothing.
        if (currentTab == type) {
            return;
        }

        currentTab = type;

        switch (type) {
            case 0:
                Analytics.track("tab.music.songs.IM", null);
                songTab.setSelected(true);
                artistTab.setSelected(false);
                albumTab.setSelected(false);
                // The child's section states are refreshed before it is shown, so selections
                // changed under another tab appear.
                songFragment.refreshAdapter();

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.show(songFragment);
                transaction.hide(artistFragment);
                transaction.hide(albumFragment);
                transaction.commit();

                break;
            case 1:
                Analytics.track("tab.music.artists.IM", null);
                songTab.setSelected(false);
                artistTab.setSelected(true);
                albumTab.setSelected(false);
                artistFragment.refreshAdapter();

                FragmentTransaction transactionArtist = getChildFragmentManager().beginTransaction();
                transactionArtist.hide(songFragment);
                transactionArtist.show(artistFragment);
                transactionArtist.hide(albumFragment);
                transactionArtist.commit();
                break;
            case 2:
                Analytics.track("tab.music.albums.IM", null);
                songTab.setSelected(false);
                artistTab.setSelected(false);
                albumTab.setSelected(true);
                albumFragment.refreshAdapter();

                FragmentTransaction transactionAlbum = getChildFragmentManager().beginTransaction();
                transactionAlbum.hide(songFragment);
                transactionAlbum.hide(artistFragment);
                transactionAlbum.show(albumFragment);
                transactionAlbum.commit();

                break;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // viewMode is fetched before reloadData below, because loaded groupings are posted through
        // it.
        viewMode = ViewModelProviders.of(getActivity())
                .get(MainViewMode.class);

        songTab = view.findViewById(R.id.music_song);
        artistTab = view.findViewById(R.id.music_artist);
        albumTab = view.findViewById(R.id.music_albums);

        songTab.setOnClickListener(this);
        artistTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        songTab.setSelected(true);

        // The song child gets no arguments and so keeps its default type 0.
        songFragment = new MusicSongFragment();
        artistFragment = new MusicSongFragment();
        albumFragment = new MusicSongFragment();


        Bundle artistBundle = new Bundle();
        artistBundle.putInt("type", 1);
        artistFragment.setArguments(artistBundle);

        Bundle albumBundle = new Bundle();
        albumBundle.putInt("type", 2);
        albumFragment.setArguments(albumBundle);

        // All three children are added at once and two are hidden, so switching later never
        // re-creates them.
        FragmentTransaction transaction = beginFreshChildTransaction();

        transaction.add(R.id.music_content, songFragment);
        transaction.add(R.id.music_content, artistFragment);
        transaction.add(R.id.music_content, albumFragment);

        transaction.hide(artistFragment);
        transaction.hide(albumFragment);

        transaction.commit();

        reloadData();
    }

    private void loadSections(List<TextItem> items, final int tabPos) {
        MusicLoader.groupByLetter(items, tabPos)
                .subscribe(new rx.functions.Action1<MusicLoader.MusicIndex>() {
                    @Override
                    public void call(MusicLoader.MusicIndex index) {
                        // A null grouping is not posted, so that tab keeps its last data.
                        if (index == null) {
                            return;
                        }
                        viewMode.postItem(index, tabPos);
                    }
                });
    }

}
