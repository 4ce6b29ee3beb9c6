package com.solnevik.share.widget;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.g;
import android.support.v4.app.k;
import android.support.v4.view.p;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps one item per position in fragments, with null where none was made. Saves them with
 * savedStates under "states" and "f" plus the position.
 */
public abstract class StateFragmentPagerAdapter extends p {

    private final k fragmentManager;
    private android.support.v4.app.p transaction = null;
    private ArrayList<g.f> savedStates = new ArrayList();
    private ArrayList<g> fragments = new ArrayList();
    private g currentPrimary = null;

    public StateFragmentPagerAdapter(k fm) {
        this.fragmentManager = fm;
    }

    public abstract g getItem(int position);

    @Override
    public void b(ViewGroup container) {
    }

    @Override
    public Object a(ViewGroup container, int position) {
        // An item already made for this position is returned as is, and getItem is not called
        // again.
        if (this.fragments.size() > position) {
            g fragment = (g) this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        // transaction is fetched from fragmentManager only when a new item is needed. It is reused
        // until a(ViewGroup) clears it.
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.a();
        }

        g fragment = this.getItem(position);
        // A saved entry at the same index is applied before the item is added.
        if (this.savedStates.size() > position) {
            g.f fss = (g.f) this.savedStates.get(position);
            if (fss != null) {
                fragment.a(fss);
            }
        }

        // Pads with nulls so that set(position) is valid. For example, size 2 and position 4 adds
        // three nulls.
        while (this.fragments.size() <= position) {
            this.fragments.add((g) null);
        }

        if (fragment != null) {
            fragment.g(false);
            fragment.i(false);
            this.fragments.set(position, fragment);
            if (!fragment.E()) {
                this.transaction.a(container.getId(), fragment);
            }
            return fragment;
        }
        return fragment;
    }

    /**
     * Nothing is removed here, so entries stay until a(Parcelable, ClassLoader) clears both lists.
     */
    @Override
    public void a(ViewGroup container, int position, Object object) {
    }

    // makes the given fragment the visible primary item
    @Override
    public void b(ViewGroup container, int position, Object object) {
        g fragment = (g) object;
        // Passing the current primary again changes nothing.
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.currentPrimary.g(false);
                this.currentPrimary.i(false);
            }

            if (fragment != null) {
                fragment.g(true);
                fragment.i(true);
            }

            this.currentPrimary = fragment;
        }
    }

    @Override
    public void a(ViewGroup container) {
        // Runs only if a(ViewGroup, int) created a transaction since the last call.
        if (this.transaction != null) {
            this.transaction.b();
            this.transaction = null;
            this.fragmentManager.b();
        }

    }

    @Override
    public boolean a(View view, Object object) {
        // An item matches a page when its B() is that view.
        return ((g) object).B() == view;
    }

    @Override
    public Parcelable b() {
        // Returns null when there are no saved states and no live items.
        Bundle state = null;
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            g.f[] fss = new g.f[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        // each live fragment is stored under "f" followed by its position
        for (int i = 0; i < this.fragments.size(); i++) {
            g f = (g) this.fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }

                String key = "f" + i;
                this.fragmentManager.a(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
        // Restoring replaces both lists rather than merging into them.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before reading so the stored parcelables can be unpacked.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            this.savedStates.clear();
            this.fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; ++i) {
                    this.savedStates.add((g.f) fss[i]);
                }
            }

            Iterator iterator = bundle.keySet().iterator();

            while (true) {
                while (true) {
                    String key;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        key = (String) iterator.next();
                    } while (!key.startsWith("f"));

                    // "states" fails the "f" filter. A key "f3" gives index 3 and pads fragments
                    // to size 4.
                    int index = Integer.parseInt(key.substring(1));
                    g f = this.fragmentManager.a(bundle, key);
                    if (f != null) {
                        while (this.fragments.size() <= index) {
                            this.fragments.add((g) null);
                        }

                        // Restored items get g(false) only, not the i(false) that new ones get in
                        // a(ViewGroup, int).
                        f.g(false);
                        this.fragments.set(index, f);
                    }
                }
            }
        }
    }
}
