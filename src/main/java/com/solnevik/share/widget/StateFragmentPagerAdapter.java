/*
 * Pager adapter that creates each page's fragment once through getItem and keeps it for the
 * adapter's life, indexed by position. instantiateItem gathers new fragments into one transaction.
 * finishUpdate commits that transaction and runs it at once. destroyItem keeps every page alive.
 * setPrimaryItem moves the menu visibility and the user-visible hint to the shown page. saveState
 * and restoreState carry both the saved-state list and the live fragments, which go into the
 * fragment manager's bundle under keys built from their positions.
 */
package com.solnevik.share.widget;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class StateFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private android.support.v4.app.FragmentTransaction transaction = null;
    /**
     * Indexed by position. Within this class it is filled only by restoreState, and an entry is
     * applied when instantiateItem creates a fragment for that position.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList();
    /**
     * Sparse list indexed by position, padded with null up to the highest position used.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    private Fragment currentPrimary = null;

    public StateFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already kept for this position is returned as is, with no transaction
        // started.
        if (this.fragments.size() > position) {
            Fragment fragment = this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        // transaction is fetched from fragmentManager only when a new item is needed. It is reused
        // until finishUpdate(ViewGroup) clears it.
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }

        // getItem may return null. The list is still padded, and null is returned.
        Fragment fragment = this.getItem(position);
        if (this.savedStates.size() > position) {
            Fragment.SavedState fss = this.savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }

        // Padding makes set(position) valid. For example, size 1 and position 3 adds three nulls
        // to reach size 4.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }

        if (fragment != null) {
            // New pages start hidden, and setPrimaryItem later turns these flags on for the page
            // the pager shows.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            this.fragments.set(position, fragment);
            // If getItem returns a fragment that is already added, it is kept without a second
            // add.
            if (!fragment.isAdded()) {
                this.transaction.add(container.getId(), fragment);
            }
            return fragment;
        }
        return fragment;
    }

    /**
     * Nothing is removed here, so entries stay until restoreState(Parcelable, ClassLoader) clears
     * both lists.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    // makes the given fragment the visible primary item
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The flags change only when the primary page changes, so repeated calls for the same page
        // do nothing.
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.currentPrimary.setMenuVisibility(false);
                this.currentPrimary.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Runs only if instantiateItem(ViewGroup, int) created a transaction since the last call.
        if (this.transaction != null) {
            // commitAllowingStateLoss still commits after the host has saved its state. Clearing
            // transaction lets the next instantiateItem start a fresh one, and
            // executePendingTransactions adds the fragments before this returns.
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            this.fragmentManager.executePendingTransactions();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An item matches a page when its getView() is that view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // With no saved states and no live fragments the bundle stays null, so null is returned.
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        // each live fragment is stored under "f" followed by its position
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment f = this.fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }

                // For example, the fragment at position 2 is stored under key f2.
                String key = "f" + i;
                this.fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader must be set before the SavedState parcelables are read out of the
            // bundle.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are replaced only when a state is given. A null state leaves them as they
            // were.
            this.savedStates.clear();
            this.fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; ++i) {
                    this.savedStates.add((Fragment.SavedState) fss[i]);
                }
            }

            Iterator<String> iterator = bundle.keySet().iterator();

            // Walks every bundle key, skips any that does not start with f (such as states), and
            // returns once the keys run out.
            while (true) {
                while (true) {
                    String key;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        key = iterator.next();
                    } while (!key.startsWith("f"));

                    // For example, key f3 gives index 3, and the list is padded to size 4 before
                    // the set.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = this.fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (this.fragments.size() <= index) {
                            this.fragments.add(null);
                        }

                        // Restored items get setMenuVisibility(false) only, not the
                        // setUserVisibleHint(false) that new ones get in instantiateItem.
                        f.setMenuVisibility(false);
                        this.fragments.set(index, f);
                    }
                }
            }
        }
    }
}
