/*
 * Base for loaders that run queryItems on an io thread and deliver the list to a Callback on the
 * main thread, bound to the given lifecycle through RxLife. Subclasses implement queryItems and
 * may override setArgument to take input before load. A null list or a thrown exception reaches
 * Callback.onError. A non-null list, even an empty one, reaches onLoaded.
 */
package app.loader;

import android.arch.lifecycle.LifecycleOwner;

import app.share.item.ShareItem;

import com.solnevik.share.util.RxLife;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

public abstract class AsyncLoader<T extends ShareItem> {
    private Callback<T> callback;
    private LifecycleOwner lifecycle;

    public AsyncLoader(LifecycleOwner lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * The callback is read when the result is delivered, not when load is called.
     */
    public AsyncLoader setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The base class ignores the argument. FileLoader reads a path from it.
     */
    public void setArgument(Object argument) {
    }

    protected abstract List<T> queryItems();

    public final void load() {
        Observable.create(new Observable.OnSubscribe<List<T>>() {
            @Override
            public void call(Subscriber<? super List<T>> subscriber) {
                // queryItems runs inside the subscription, so anything it throws becomes an
                // onError event.
                subscriber.onNext(queryItems());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLife.bindToLifecycle(lifecycle))
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // After this report, onErrorResumeNext swallows the error, so subscribe,
                        // which has no error handler, never receives it.
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .switchIfEmpty(Observable.empty())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> items) {
                        // A null result from queryItems counts as a failure.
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
