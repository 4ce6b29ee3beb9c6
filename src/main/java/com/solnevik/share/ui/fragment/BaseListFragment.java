/*
 * Base for fragments that show one list produced by an AsyncLoader: subclasses supply the loader
 * and showItems, and this class registers itself as the loader's callback. loadData only stores an
 * argument and reloadData starts the load, so callers set the argument first.
 */
package com.solnevik.share.ui.fragment;

import app.loader.AsyncLoader;
import app.share.item.ShareItem;

import com.solnevik.share.base.BaseFragment;

import java.util.List;

public abstract class BaseListFragment<T extends ShareItem> extends BaseFragment implements AsyncLoader.Callback<T> {

    private AsyncLoader<T> loader;

    /**
     * Creates the loader lazily, as reloadData does, so either method may be called first.
     */
    public void loadData(Object data) {
        if (loader == null) {
            loader = createLoader();
            loader.setCallback(this);
        }
        loader.setArgument(data);
    }

    @Override
    public void onLoaded(List<T> entities) {
        showItems(entities);
    }

    @Override
    public void onError() {

    }

    protected abstract void showItems(List<T> items);

    protected void reloadData() {
        if (loader == null) {
            loader = createLoader();
            loader.setCallback(this);
        }
        if (loader == null) {
            return;
        }
        loader.load();
    }

    protected abstract AsyncLoader<T> createLoader();
}
