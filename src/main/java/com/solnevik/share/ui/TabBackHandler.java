/*
 * Builds the MainTabController for the activity and hands back presses to it unchanged.
 */
package com.solnevik.share.ui;

public class TabBackHandler {

    private MainTabController tabController;

    public TabBackHandler(MainActivity activity) {
        this.tabController = new MainTabController(activity);
    }

    public boolean handleBackPressed() {
        return this.tabController.handleBackPressed();
    }
}
