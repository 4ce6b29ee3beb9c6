/*
 * Ends an RxJava 1 stream when its lifecycle reaches ON_DESTROY. A static map keyed by the
 * lifecycle's hashCode holds one PublishSubject for each lifecycle, fed by a single observer added
 * on first use. Every bound stream takes items until that subject emits ON_DESTROY, and at that
 * point the map entry is removed.
 */
package com.solnevik.share.util;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.util.SparseArray;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class RxLife {

    private static final SparseArray<PublishSubject<Lifecycle.Event>> lifecycleSubjects = new SparseArray(5);

    public static <T> Observable.Transformer<T, T> bindUntilDestroy(final Lifecycle lifecycle) {
        return new Observable.Transformer<T, T>() {
            public Observable<T> call(Observable<T> source) {
                Observable<Lifecycle.Event> lifecycleObservable = getLifecycleSubject(lifecycle);
                // With no subject the source is passed through uncut, because the always-true
                // takeWhile lets every item through.
                return lifecycleObservable == null ? source.takeWhile(new Func1<T, Boolean>() {
                    public Boolean call(T t) {
                        return true;
                    }
                }) : source.takeUntil(lifecycleObservable.filter(new Func1<Lifecycle.Event, Boolean>() {
                    public Boolean call(Lifecycle.Event event) {
                        return event == Lifecycle.Event.ON_DESTROY;
                    }
                }));
            }
        };
    }

    private static <T> PublishSubject<Lifecycle.Event> getLifecycleSubject(final Lifecycle lifecycle) {
        // The check without the lock skips locking once an entry exists, and the repeat check
        // inside the lock stops two threads from both adding an observer for the same lifecycle.
        if (lifecycleSubjects.indexOfKey(lifecycle.hashCode()) < 0) {
            synchronized (lifecycleSubjects) {
                if (lifecycleSubjects.indexOfKey(lifecycle.hashCode()) < 0) {
                    final PublishSubject subject = PublishSubject.create();
                    lifecycle.addObserver(new GenericLifecycleObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            subject.onNext(event);
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                // Removing the entry at ON_DESTROY frees the map slot, so a later
                                // lifecycle with the same hashCode gets a new subject and a new
                                // observer.
                                RxLife.lifecycleSubjects.remove(lifecycle.hashCode());
                            }
                        }
                    });
                    lifecycleSubjects.put(lifecycle.hashCode(), subject);
                }
            }
        }

        return lifecycleSubjects.get(lifecycle.hashCode());
    }

    public static <T> Observable.Transformer<T, T> bindToLifecycle(LifecycleOwner lifecycleOwner) {
        return bindUntilDestroy(lifecycleOwner.getLifecycle());
    }
}
