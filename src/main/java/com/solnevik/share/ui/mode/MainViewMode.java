package com.solnevik.share.ui.mode;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.loader.ImageLoader;
import app.loader.MusicLoader;

/**
 * Holds three item streams plus size, status and message streams. As a ViewModel, they outlive
 * configuration changes of the owning screen.
 */
public class MainViewMode extends ViewModel {

    private final MutableLiveData<MusicLoader.MusicIndex> mainItems = new MutableLiveData<>();
    private final MutableLiveData<MusicLoader.MusicIndex> secondaryItems = new MutableLiveData<>();
    private final MutableLiveData<MusicLoader.MusicIndex> tertiaryItems = new MutableLiveData<>();
    private final MutableLiveData<ImageLoader.DateResult> sizeLive = new MutableLiveData<>();
    private final MutableLiveData<ImageLoader.FolderResult> statusLive = new MutableLiveData<>();
    private final MutableLiveData<String> messageLive = new MutableLiveData<>();

    /**
     * Only indexes 0, 1 and 2 have their own stream. Any other index falls back to mainItems.
     */
    public MutableLiveData<MusicLoader.MusicIndex> getItems(int index) {
        switch (index) {
            case 0:
                return mainItems;
            case 1:
                return secondaryItems;
            case 2:
                return tertiaryItems;
        }
        return mainItems;
    }

    public MutableLiveData<ImageLoader.FolderResult> getStatusLive() {
        return statusLive;
    }

    public MutableLiveData<ImageLoader.DateResult> getSizeLive() {
        return sizeLive;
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
     * An out-of-range index posts to mainItems, through getItems.
     */
    public void postItem(MusicLoader.MusicIndex item, int index) {
        this.getItems(index).postValue(item);
    }
}
