package com.solnevik.share.ui.mode;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.loader.ImageLoader;
import app.loader.MusicLoader;

/**
 * Holds three item streams plus photo date, photo folder and message streams. As a ViewModel,
 * they outlive configuration changes of the owning screen.
 */
public class MainViewMode extends ViewModel {

    private final MutableLiveData<MusicLoader.MusicIndex> songItems = new MutableLiveData<>();
    private final MutableLiveData<MusicLoader.MusicIndex> artistItems = new MutableLiveData<>();
    private final MutableLiveData<MusicLoader.MusicIndex> albumItems = new MutableLiveData<>();
    private final MutableLiveData<ImageLoader.DateResult> photoDatesLive = new MutableLiveData<>();
    private final MutableLiveData<ImageLoader.FolderResult> photoFoldersLive = new MutableLiveData<>();
    private final MutableLiveData<String> messageLive = new MutableLiveData<>();

    /**
     * Only indexes 0, 1 and 2 have their own stream. Any other index falls back to songItems.
     */
    public MutableLiveData<MusicLoader.MusicIndex> getItems(int index) {
        switch (index) {
            case 0:
                return songItems;
            case 1:
                return artistItems;
            case 2:
                return albumItems;
        }
        return songItems;
    }

    public MutableLiveData<ImageLoader.FolderResult> getPhotoFoldersLive() {
        return photoFoldersLive;
    }

    public MutableLiveData<ImageLoader.DateResult> getPhotoDatesLive() {
        return photoDatesLive;
    }

    public MutableLiveData<String> getMessageLive() {
        return messageLive;
    }

    /**
     * The value is the plain literal "refresh", so any observer matching it must use the same
     * string.
     */
    public void refresh() {
        messageLive.postValue("refresh");
    }

    /**
     * An out-of-range index posts to songItems, through getItems.
     */
    public void postItem(MusicLoader.MusicIndex item, int index) {
        this.getItems(index).postValue(item);
    }
}
