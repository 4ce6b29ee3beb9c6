/*
 * Hosts the installed-apps and APK-package lists as two child fragments in one container and
 * switches between them with two tab views. Both children are added once in onViewCreated, and
 * later tab taps only show one and hide the other, so each child keeps its loaded data across
 * switches. The selected state of appsTab records which child is visible, and onClick compares
 * against it before doing anything. Visibility hints given to this fragment are passed on to both
 * children.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseFragment;
import com.solnevik.share.util.Analytics;

public class AppTabFragment extends BaseFragment implements View.OnClickListener {

    View appsTab;

    View packagesTab;

    AppInstallFragment appInstallFragment;

    AppPackageFragment appPackageFragment;

    /**
     * firstShow makes onFirstVisible skip its first call.
     */
    boolean firstShow = true;

    private void switchTab(boolean isApps) {
        if (isApps) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(appInstallFragment);
            transaction.hide(appPackageFragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(appInstallFragment);
            transaction.show(appPackageFragment);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_app_layout, container, false);
    }

    @Override
    protected void onFirstVisible() {
        // The first call only clears the flag; the tab impression is tracked from the second call
        // on.
        if (firstShow) {
            firstShow = false;
            return;
        }
        Analytics.track("tab.app.IM", null);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Both children receive the same flag, whichever of them is currently shown.
        dispatchUserVisibility(appPackageFragment, visible);
        dispatchUserVisibility(appInstallFragment, visible);
    }

    @Override
    public void onClick(View v) {
        // Any view other than appsTab counts as the packages tab.
        boolean selectApp = false;
        if (v == appsTab) {
            selectApp = true;
        }

        // If appsTab is already in the wanted state, the tap is a repeat, and nothing is tracked
        // or committed.
        if (appsTab.isSelected() == selectApp) {
            return;
        }

        if (selectApp) {
            Analytics.track("tab.app.installed.CK", null);
        } else {
            Analytics.track("tab.app.packages.CK", null);
        }
        appsTab.setSelected(selectApp);
        packagesTab.setSelected(!selectApp);

        switchTab(selectApp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appsTab = view.findViewById(R.id.app_installs);
        packagesTab = view.findViewById(R.id.app_packages);

        appInstallFragment = new AppInstallFragment();
        appPackageFragment = new AppPackageFragment();

        // appsTab starts selected to match the transaction below, which leaves only the
        // installed-apps list visible.
        appsTab.setSelected(true);

        appsTab.setOnClickListener(this);
        packagesTab.setOnClickListener(this);

        FragmentTransaction transaction = beginFreshChildTransaction();
        transaction.add(R.id.app_content, appPackageFragment);
        transaction.add(R.id.app_content, appInstallFragment);
        // Only the package list is hidden, so the installed-apps list is the one shown at start.
        transaction.hide(appPackageFragment);
        transaction.commit();
    }
}
