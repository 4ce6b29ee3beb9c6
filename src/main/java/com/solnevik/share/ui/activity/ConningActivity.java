/*
 * Shows a spinning avatar while the device joins the Wi-Fi network named in ShareManager's
 * MediaInfo, then hands off to a FileSender. WifiHelper.connectAsync reports a Boolean. False ends
 * the screen through onFailure. True starts a FileSender on ByteUtils.sendExecutor, with this
 * activity as its TransferListener. The sender's onSuccess opens FileSendActivity and its
 * onFailure shows a toast; both finish this screen, and onDestroy closes any sender that was
 * started.
 */
package com.solnevik.share.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import app.async.Callback;
import app.share.item.MediaInfo;
import app.share.wifi.ByteUtils;
import app.share.wifi.FileSender;
import app.share.wifi.ShareManager;
import app.share.wifi.TransferListener;
import app.share.wifi.WifiHelper;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.UserIdentity;

public class ConningActivity extends BaseActivity implements TransferListener {
    private Animation rotateAnimation;
    ImageView headView;
    ImageView headAnimationView;

    /**
     * Stays null until the Wi-Fi join succeeds, so onDestroy closes a sender only if one was
     * created.
     */
    FileSender connectTask;

    @Override
    public void onSuccess() {
        // The sender runs on ByteUtils.sendExecutor, so starting FileSendActivity and finishing
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ConningActivity.this, FileSendActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onFailure() {
        // Reached from the sender and also directly from the connect callback when the join
        // returns false. Either way, the toast and finish run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ConningActivity.this, "connect failed!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conning_activity_layout);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        headView = findViewById(R.id.head_view);
        headAnimationView = findViewById(R.id.head_view_animation);

        if (getIntent() != null) {
            getIntent().getIntExtra("user_head", 0);
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        headView.setImageResource(UserIdentity.getAvatarResId());
        headAnimationView.startAnimation(rotateAnimation);

        Analytics.track("send.ready.pair.loading.IM", null);

        // A no-argument Handler created here posts to the main looper, so the join starts only
        // after onCreate returns. With no MediaInfo nothing starts, and the avatar keeps spinning
        // until the close button is tapped.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (ShareManager.getInstance().getInfo() == null) {
                    return;
                }
                MediaInfo info = ShareManager.getInstance().getInfo();
                WifiHelper.connectAsync(info.wifiName, info.wifiPassword, info.wifiType)
                        .subscribe(new Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean data) {
                                if (!data) {
                                    onFailure();
                                    return;
                                }
                                // If the screen closed while the join was pending, onDestroy has
                                // already run with connectTask still null, so a sender started now
                                // would never be closed.
                                if (!isFinishing() && !isDestroyed()) {
                                    connectTask = new FileSender();
                                    connectTask.setListener(ConningActivity.this);
                                    ByteUtils.sendExecutor.execute(connectTask);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (connectTask != null) {
            connectTask.close();
        }
        super.onDestroy();
    }
}
