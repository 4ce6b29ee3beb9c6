package com.solnevik.share.util;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.util.SparseArray;

import e.d_2;
import e.n.n;
import e.s.a_2;

public class RxLife {

    /**
     * Keyed by Lifecycle.hashCode(). An entry lives from first use until that lifecycle reports
     * ON_DESTROY.
     */
    private static final SparseArray<a_2<Lifecycle.Event>> lifecycleSubjects = new SparseArray(5);

    /**
     * When no subject is found for the lifecycle, the source goes through a predicate that always
     * returns true. Otherwise only an ON_DESTROY event is matched.
     */
    public static <T> d_2.c_2<T, T> bindUntilDestroy(final Lifecycle lifecycle) {
        return new d_2.c_2<T, T>() {
            public d_2<T> a(d_2<T> source) {
                d_2<Lifecycle.Event> lifecycleObservable = getLifecycleSubject(lifecycle);
                return lifecycleObservable == null ? source.b(new n<T, Boolean>() {
                    public Boolean a(T t) {
                        return true;
                    }
                }) : source.c(lifecycleObservable.a(new n<Lifecycle.Event, Boolean>() {
                    public Boolean a(Lifecycle.Event event) {
                        return event == Lifecycle.Event.ON_DESTROY;
                    }
                }));
            }
        };
    }

    private static <T> a_2<Lifecycle.Event> getLifecycleSubject(final Lifecycle lifecycle) {
        // The unlocked check skips the lock on the common path. The second check inside the lock
        // keeps two threads from creating two subjects for one lifecycle.
        if (lifecycleSubjects.indexOfKey(lifecycle.hashCode()) < 0) {
            synchronized (lifecycleSubjects) {
                if (lifecycleSubjects.indexOfKey(lifecycle.hashCode()) < 0) {
                    final a_2 subject = a_2.b();
                    lifecycle.a(new GenericLifecycleObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            subject.a(event);
                            // Removing the entry on ON_DESTROY stops the map from holding
                            // destroyed lifecycles. A later call for the same hash code then
                            // builds a fresh subject.
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                RxLife.lifecycleSubjects.remove(lifecycle.hashCode());
                            }
                        }
                    });
                    lifecycleSubjects.put(lifecycle.hashCode(), subject);
                }
            }
        }

        // Can return null if the entry was already removed; bindUntilDestroy handles that case.
        return lifecycleSubjects.get(lifecycle.hashCode());
    }

    public static <T> d_2.c_2<T, T> bindToLifecycle(LifecycleOwner lifecycleOwner) {
        return bindUntilDestroy(lifecycleOwner.getLifecycle());
    }
}
