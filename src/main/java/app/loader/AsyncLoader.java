package app.loader;

import android.arch.lifecycle.h;

import app.share.item.ShareItem;

import com.solnevik.share.util.RxLife;

import e.Observable;
import e.Subscriber;
import e.l.b.AndroidSchedulers;
import e.n.Action1;
import e.r.Schedulers;

import java.util.List;

/**
 * Runs queryItems() through an Observable bound to the given lifecycle. A null result reaches the
 * callback as onError; any list, even an empty one, reaches it as onLoaded.
 */
public abstract class AsyncLoader<T extends ShareItem> {
    private Callback<T> callback;
    private h lifecycle;

    public AsyncLoader(h lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * The callback is read when results are delivered, so it must be set before load(). With no
     * callback, the result is dropped.
     */
    public AsyncLoader setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The base class ignores the argument, and subclasses override this to take their input.
     */
    public void setArgument(Object argument) {
    }

    protected abstract List<T> queryItems();

    public final void load() {
        Observable.a(new Observable.OnSubscribe<List<T>>() {
            @Override
            public void a(Subscriber<? super List<T>> subscriber) {
                subscriber.a(queryItems());
                subscriber.c();
            }
        }).b(Schedulers.c())
                .a(AndroidSchedulers.b())
                .a(RxLife.bindToLifecycle(lifecycle))
                .a(new Action1<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                })
                .a(Observable.a())
                .b(Observable.a())
                .b(new Action1<List<T>>() {
                    @Override
                    public void a(List<T> items) {
                        if (items == null) {
                            if (callback != null) {
                                callback.onError();
                            }
                        } else {
                            if (callback != null) {
                                callback.onLoaded(items);
                            }
                        }
                    }
                });
    }

    public interface Callback<T> {
        void onLoaded(List<T> items);

        void onError();
    }
}
