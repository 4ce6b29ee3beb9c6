/*
 * Hosts the main screen: a SideslipView with a content layout and a left menu, the tab pager
 * (through TabBackHandler) and the file selection panel. onCreate and onDestroy both clear the
 * shared ShareTaskQueue, so a selection does not carry into or out of this screen. Back closes an
 * open drawer first, then lets the current tab fragment consume it, and only then falls back to
 * the default. onResume refreshes the shared MainViewMode when the queue's homeStale flag is set.
 */
package com.solnevik.share.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ShareTaskQueue;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.sideslip.SideslipView;
import com.solnevik.share.ui.activity.InviteActivity;
import com.solnevik.share.ui.activity.UserInfoActivity;
import com.solnevik.share.ui.mode.MainViewMode;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.UserIdentity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private SideslipView sideslipView;
    private TabBackHandler backHandler;
    private MainViewMode viewModel;

    /**
     * Reads the avatar and name from UserIdentity on each call, so the header is drawn at creation
     * and again after the user info screen returns OK.
     */
    private void showUserInfo() {
        ImageView avatar = findViewById(R.id.user_left_head);
        avatar.setImageResource(UserIdentity.getAvatarResId());
        TextView name = findViewById(R.id.user_left_name);
        name.setText(UserIdentity.getUserName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10023: returning from the user info screen
        if (requestCode == 10023 && resultCode == RESULT_OK) {
            // A cancelled or failed result leaves the drawer header as it was.
            showUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer takes the back press even when a tab fragment could handle
        // it.
        if (sideslipView.isOpen()) {
            sideslipView.close(true);
            return;
        }
        if (backHandler.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the menu button is routed here; the other buttons have their own listeners.
        if (v.getId() == R.id.tool_menu) {
            sideslipView.openLeft(true);
            Analytics.trackEvent("setting.CK", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ShareTaskQueue.getInstance().clearAll();
        sideslipView = findViewById(R.id.sideslip_view);
        sideslipView.setContentView(R.layout.activity_main_content_layout);
        sideslipView.setLeftView(R.layout.activity_main_left_layout);
        // Built after both sideslip layouts are set, because the tab controller and SelectionPanel
        // find their views through findViewById on this activity.
        this.backHandler = new TabBackHandler(this);
        new SelectionPanel(findViewById(R.id.content_view_root), findViewById(R.id.bottom_detail_view));
        findViewById(R.id.tool_menu).setOnClickListener(this);
        showUserInfo();
        findViewById(R.id.user_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10023 matches the check in onActivityResult, which redraws the
                // header only on RESULT_OK.
                startActivityForResult(new Intent(MainActivity.this, UserInfoActivity.class).putExtra("from_main", true), 10023);
                Analytics.trackEvent("setting.diy.CK", null);
            }
        });
        findViewById(R.id.tool_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InviteActivity.class));
                Analytics.trackEvent("invite.CK", null);
            }
        });
        findViewById(R.id.invite_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InviteActivity.class));
                Analytics.trackEvent("setting.invite.CK", null);
            }
        });
        viewModel = ViewModelProviders.of(this).get(MainViewMode.class);
    }

    @Override
    protected void onDestroy() {
        ShareTaskQueue.getInstance().clearAll();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each time it is set leads to one refresh.
        if (ShareTaskQueue.homeStale) {
            ShareTaskQueue.homeStale = false;
            viewModel.refresh();
        }
    }
}
