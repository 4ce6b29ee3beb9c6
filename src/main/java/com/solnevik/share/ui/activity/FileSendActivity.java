/*
 * Drives the sending side of a transfer. It recreates the RelayClient, gives it ShareTaskQueue's
 * groups and entries, runs it on ByteUtils.receiveExecutor, and then shows its file list, byte
 * count, elapsed seconds and progress. onCreate calls startConnection before initViews because
 * initViews reads its groups and requests from the client that startConnection has just set up.
 * SendListener callbacks are each posted to the UI thread, where they refresh the adapter, the
 * progress and the idle state. Back navigation asks for confirmation until the client reports
 * idle, and onDestroy closes the client.
 */
package com.solnevik.share.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ShareTaskQueue;
import app.share.dialog.ActionDialog;
import app.share.item.ChannelGroup;
import app.share.item.MediaInfo;
import app.share.item.TaskItem;
import app.share.item.TaskItemSlice;
import app.share.wifi.ByteUtils;
import app.share.wifi.ShareManager;
import app.socket.relay.RelayClient;
import app.socket.relay.SendListener;
import app.socket.relay.SendTask;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.ui.adapter.SendFileAdapter;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.FileUtil;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.ProgressView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSendActivity extends BaseActivity implements SendListener {
    TextView sizeView;
    TextView unitView;
    TextView timeView;
    TextView userNameView;
    ProgressView progressView;

    ImageView userHeadView;
    View sendButton;

    RecyclerView fileRecyclerView;

    SendFileAdapter adapter;

    private void initViews() {
        sizeView = findViewById(R.id.send_file_size);
        userHeadView = findViewById(R.id.user_head_view);
        userNameView = findViewById(R.id.user_name_view);
        sendButton = findViewById(R.id.send_button);

        progressView = findViewById(R.id.progress_view);
        unitView = findViewById(R.id.send_file_value);
        timeView = findViewById(R.id.send_file_time);
        TextView timeValueView = findViewById(R.id.send_file_time_value);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track("communication.sendfiles.CK", null);
                finish();
            }
        });
        // Stays disabled until updateIdleState finds the client idle.
        sendButton.setEnabled(false);
        // The peer's name and avatar come from ShareManager's MediaInfo. With no info, the views
        // keep the layout's defaults.
        MediaInfo mediaInfo = ShareManager.getInstance().getInfo();
        if (mediaInfo != null) {
            userNameView.setText(mediaInfo.userName);
            userHeadView.setImageResource(UserIdentity.getAvatarResIdAt(mediaInfo.userHead));
        }

        fileRecyclerView = findViewById(R.id.file_recycler_view);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileRecyclerView.setItemAnimator(null);
        adapter = new SendFileAdapter();
        fileRecyclerView.setAdapter(adapter);

        // A copy of the client's map, so replacing a group's list below leaves RelayClient's own
        // map untouched. The lists inside are shared, not copied.
        Map<ChannelGroup, List<TaskItem>> groupRequests = new HashMap<>();
        groupRequests.putAll(RelayClient.getInstance().getGroupRequests());
        // Even with no requests, the adapter still gets the client's groups, paired with the empty
        // map.
        if (groupRequests.isEmpty()) {
            adapter.setData(RelayClient.getInstance().getGroups(), groupRequests);
            adapter.updateSectionStates();
            return;
        }

        // Items of the first group of type 2 are shown in rows of four
        for (ChannelGroup group : groupRequests.keySet()) {
            if (group.type != 2) {
                continue;
            }
            List<TaskItem> list = groupRequests.get(group);
            List<TaskItem> rows = new ArrayList<>();
            groupRequests.put(group, rows);

            for (int i = 0; i < list.size(); i += 4) {
                // The end argument is min(i + 3, size - 1). With 8 items the slices are (0,3) and
                // (4,7); with 5 items they are (0,3) and (4,4).
                rows.add(new TaskItemSlice(list, i, Math.min(i + 3, list.size() - 1)));
            }
            break;
        }
        // The group order shown comes from RelayClient.getGroups(), not from this HashMap's
        // iteration order.
        adapter.setData(RelayClient.getInstance().getGroups(), groupRequests);
        adapter.updateSectionStates();
    }

    @Override
    public void onFileFailed(TaskItem task, SendTask sendTask) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateSectionStates();
                updateProgress(RelayClient.getInstance().getTotalBytes());
                updateIdleState();
            }
        });
    }

    @Override
    public void onPrepare(TaskItem task, SendTask sendTask) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the list is refreshed; the byte count waits for onProgress or a finished
                // file.
                adapter.refresh();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving while the client is busy needs confirmation. onNegative does nothing, so the
        // screen stays open.
        if (!RelayClient.getInstance().isIdle()) {
            ActionDialog dialog = new ActionDialog(this, R.string.file_send_leave_tip, R.string.wifi_no_open_tip_left, R.string.wifi_no_open_tip_right);
            dialog.setCallback(new ActionDialog.ActionCallback() {
                @Override
                public void onPositive() {
                    FileSendActivity.this.finish();
                }

                @Override
                public void onNegative() {
                }
            });
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_send_activity_layout);
        ShareTaskQueue.sentRecordsStale = true;
        ShareTaskQueue.receivedRecordsStale = true;
        ShareTaskQueue.homeStale = true;
        Analytics.track("send.communication.IM", null);
        startConnection();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit, including a confirmed back press, so the client is closed whether or
        // not it finished.
        if (RelayClient.getInstance() != null) {
            RelayClient.getInstance().close();
        }
        super.onDestroy();
    }

    public void updateIdleState() {
        // Runs after every finished or failed file. The time shown is the client's elapsed seconds
        // as a plain number.
        timeView.setText(String.valueOf(RelayClient.getInstance().getElapsedSeconds()));
        if (RelayClient.getInstance().isIdle()) {
            progressView.setVisibility(View.GONE);
            sendButton.setEnabled(true);
        } else {
            progressView.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void onFileDone(TaskItem task, SendTask sendTask) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateSectionStates();
                updateProgress(RelayClient.getInstance().getTotalBytes());
                updateIdleState();
            }
        });
    }

    @Override
    public void onProgress(TaskItem task, final double totalTransferred, SendTask sendTask) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(totalTransferred);
            }
        });
    }


    private void startConnection() {
        // The listener is set before the client goes to the executor, so callbacks from its first
        // run reach this activity. The queue's groups are cleared only after the client has
        // received its groups and the entry snapshot.
        RelayClient.recreate();
        RelayClient.getInstance().setRequests(ShareTaskQueue.getInstance().listGroups(), ShareTaskQueue.getInstance().snapshotEntries());
        RelayClient.getInstance().setListener(this);
        ByteUtils.receiveExecutor.execute(RelayClient.getInstance());
        ShareTaskQueue.getInstance().clearGroups();

    }

    private void updateProgress(double totalTransferred) {
        // The divisor is ShareTaskQueue.totalSize, and the step is skipped when it is 0. The result
        // is clamped to 0–100.
        if (0.0 != ShareTaskQueue.totalSize) {
            int progress = (int) (totalTransferred * 100 / ShareTaskQueue.totalSize);
            if (progress < 0) {
                progress = 0;
            } else if (progress > 100) {
                progress = 100;
            }
            progressView.setProgress(progress);
        }

        // For example, 2048 bytes shows 2 KB and 3,145,728 shows 3 MB; a negative count or one
        // under 1024 shows 0 B.
        DecimalFormat df = new DecimalFormat("####.##");
        sizeView.setText(FileUtil.formatFileSize((long) totalTransferred));

        if (totalTransferred < 0) {
            sizeView.setText("0");
            unitView.setText("B");
        } else {
            if ((totalTransferred / 1024) < 1) {
                sizeView.setText("0");
                unitView.setText("B");
            } else if ((totalTransferred / (1024 * 1024)) < 1) {
                sizeView.setText(df.format(Double.valueOf((totalTransferred / 1024))));
                unitView.setText("KB");
            } else if ((totalTransferred / (1024 * 1024 * 1024)) < 1) {
                // Multiplying by 100 and then dividing by 100 leaves the MB value unchanged, and
                // the "####.##" pattern rounds to two decimals.
                sizeView.setText(df.format(Double.valueOf((totalTransferred * 100d / (1024 * 1024)) / 100d)));
                unitView.setText("MB");
            } else {
                sizeView.setText(df.format(Double.valueOf((totalTransferred * 100d / (1024 * 1024 * 1024)) / 100d)));
                unitView.setText("GB");
            }
        }
        timeView.setText(String.valueOf(RelayClient.getInstance().getElapsedSeconds()));
    }
}
