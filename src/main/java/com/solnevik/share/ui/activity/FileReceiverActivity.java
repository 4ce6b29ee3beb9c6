/*
 * Shows the receiving side of a share: the expected files grouped by channel, a running byte
 * count, the elapsed time and a progress bar, all driven by RelayServer callbacks. initViews
 * builds the views and ends with loadFileList, which copies ShareStatistics' records per group
 * into the adapter and registers this activity as the server's ReceiveListener. Each callback hops
 * to the UI thread and refreshes the adapter and the progress figures. The send button stays
 * disabled, and back asks for confirmation, until the server reports connected. onDestroy closes
 * the server and resets ShareStatistics.
 */
package com.solnevik.share.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ShareStatistics;
import app.share.ShareTaskQueue;
import app.share.dialog.ActionDialog;
import app.share.item.ChannelGroup;
import app.share.item.SendTaskItem;
import app.share.item.SendTaskItemSlice;
import app.share.wifi.FileInfo;
import app.socket.relay.ReceiveListener;
import app.socket.relay.ReceiveTask;
import app.socket.relay.RelayServer;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.ui.adapter.ReceiveListAdapter;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.FileUtil;
import com.solnevik.share.widget.ProgressView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Send/receive UI for received files <br/>
 */
public class FileReceiverActivity extends BaseActivity implements ReceiveListener {
    TextView sizeView;
    TextView unitView;
    TextView timeView;
    TextView userNameView;
    ProgressView progressView;

    ImageView userHeadView;

    View sendButton;

    RecyclerView fileRecyclerView;

    ReceiveListAdapter adapter;

    /**
     * The send button stays disabled until updateConnectionState sees the relay connected. loadFileList
     * runs last because it fills the adapter and registers this activity as the listener.
     */
    private void initViews() {
        progressView = findViewById(R.id.progress_view);
        unitView = findViewById(R.id.send_file_value);
        timeView = findViewById(R.id.send_file_time);
        TextView timeValueView = findViewById(R.id.send_file_time_value);

        sizeView = findViewById(R.id.send_file_size);
        userHeadView = findViewById(R.id.user_head_view);
        userNameView = findViewById(R.id.user_name_view);
        // The peer's name and avatar are read once from ShareStatistics when the views are built
        // and are not refreshed afterwards.
        userNameView.setText(ShareStatistics.getInstance().getChannelName());
        userHeadView.setImageResource(ShareStatistics.getInstance().getChannelHead());

        sendButton = findViewById(R.id.send_button);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Analytics.track("communication.sendfiles.CK", null);
            }
        });

        adapter = new ReceiveListAdapter();

        fileRecyclerView = findViewById(R.id.file_recycler_view);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the frequent change notifications from transfer callbacks redraw
        // rows without change animations.
        fileRecyclerView.setItemAnimator(null);
        fileRecyclerView.setAdapter(adapter);

        loadFileList();
    }

    @Override
    public void onTaskFinished(FileInfo info, ReceiveTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateSectionStates();
                updateConnectionState();
            }
        });
    }

    @Override
    public void onFileDone(FileInfo info, ReceiveTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateSectionStates();
                // The byte count comes from ShareStatistics.getTotalTransferred, not from the
                // callback arguments.
                updateProgress(ShareStatistics.getInstance().getTotalTransferred());
                updateConnectionState();
            }
        });

    }

    @Override
    public void onHeaderReceived(FileInfo info, ReceiveTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A header only changes the list, so progress and connection state are left as
                // they are.
                adapter.refresh();
            }
        });
    }

    @Override
    public void onProgress(FileInfo info, final double totalReceived, ReceiveTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(totalReceived);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While not connected, leaving requires confirming the dialog. onNegative does nothing, so
        // the screen stays open.
        if (!RelayServer.getInstance().isConnected()) {
            ActionDialog dialog = new ActionDialog(this,
                    R.string.file_send_leave_tip, R.string.wifi_no_open_tip_left, R.string.wifi_no_open_tip_right);
            dialog.setCallback(new ActionDialog.ActionCallback() {
                @Override
                public void onPositive() {
                    FileReceiverActivity.this.finish();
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
        setContentView(R.layout.file_receive_activity_layout);
        ShareTaskQueue.sentRecordsStale = true;
        ShareTaskQueue.receivedRecordsStale = true;
        ShareTaskQueue.homeStale = true;
        Analytics.track("receive.communication.IM", null);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The singleton RelayServer is closed before ShareStatistics is reset, and both happen
        // before super.onDestroy.
        if (RelayServer.getInstance() != null) {
            RelayServer.getInstance().close();
        }
        ShareStatistics.getInstance().reset();
        super.onDestroy();
    }

    /**
     * Runs after every finished file or task. The uptime is written as a plain number, and the
     * send button follows the connected flag.
     */
    public void updateConnectionState() {
        timeView.setText(String.valueOf(RelayServer.getInstance().getUptime()));
        if (RelayServer.getInstance().isConnected()) {
            progressView.setVisibility(View.GONE);
            sendButton.setEnabled(true);
        } else {
            progressView.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
        }
    }

    public void loadFileList() {
        // LinkedHashMap keeps ShareStatistics' group order, which the groups list then copies for
        // the adapter. Values replaced below change only this copy.
        Map<ChannelGroup, List<SendTaskItem>> groupRequests = new LinkedHashMap<>();
        groupRequests.putAll(ShareStatistics.getInstance().getRecordsByGroup());
        // With no records, the server is marked connected at once and this activity is never
        // registered as its listener, so the adapter receives no data.
        if (groupRequests.isEmpty()) {
            RelayServer.getInstance().markConnected();
            return;
        }
        List<ChannelGroup> groups = new ArrayList<>();
        groups.addAll(groupRequests.keySet());

        // Items of the first group of type 2 are shown in rows of four
        for (ChannelGroup group : groups) {
            if (group.type != 2) {
                continue;
            }
            List<SendTaskItem> list = groupRequests.get(group);
            List<SendTaskItem> rows = new ArrayList<>();
            // The loop walks the separate groups list, so replacing this key's value in the map
            // does not disturb the iteration.
            groupRequests.put(group, rows);

            for (int i = 0; i < list.size(); i += 4) {
                // Each slice gets a start index and min(i + 3, size - 1). With 10 items the slices
                // are (0,3), (4,7) and (8,9).
                rows.add(new SendTaskItemSlice(list, i, Math.min(i + 3, list.size() - 1)));
            }
            break;
        }
        adapter.setData(groups, groupRequests);
        adapter.updateSectionStates();
        // Registered last, after setData, so the first callback's updateSectionStates works on
        // data that is already set.
        RelayServer.getInstance().setListener(this);
    }

    private void updateProgress(double totalReceived) {
        // Skipped when the total is 0, which avoids a division by zero. For example, 50 of 200
        // bytes gives 25, and results outside 0–100 are clamped.
        if (0.0 != ShareStatistics.getInstance().getTotalBytes()) {
            int progress = (int) (totalReceived * 100 / ShareStatistics.getInstance().getTotalBytes());
            if (progress < 0) {
                progress = 0;
            } else if (progress > 100) {
                progress = 100;
            }
            progressView.setProgress(progress);
        }


        DecimalFormat df = new DecimalFormat("####.##");
        sizeView.setText(FileUtil.formatFileSize((long) totalReceived));

        // Units switch at powers of 1024 and show up to two decimals. For example, 1536 bytes
        // shows 1.5 KB and 5,242,880 shows 5 MB; a negative count or one under 1024 shows 0 B.
        if (totalReceived < 0) {
            sizeView.setText("0");
            unitView.setText("B");
        } else {
            if ((totalReceived / 1024) < 1) {
                sizeView.setText("0");
                unitView.setText("B");
            } else if ((totalReceived / (1024 * 1024)) < 1) {
                sizeView.setText(df.format(Double.valueOf((totalReceived / 1024))));
                unitView.setText("KB");
            } else if ((totalReceived / (1024 * 1024 * 1024)) < 1) {
                // Multiplying by 100 and then dividing by 100 gives the same value as dividing by
                // 1024*1024. The int product 1024*1024*1024 still fits in an int.
                sizeView.setText(df.format(Double.valueOf((totalReceived * 100d / (1024 * 1024)) / 100d)));
                unitView.setText("MB");
            } else {
                sizeView.setText(df.format(Double.valueOf((totalReceived * 100d / (1024 * 1024 * 1024)) / 100d)));
                unitView.setText("GB");
            }
        }
        timeView.setText(String.valueOf(RelayServer.getInstance().getUptime()));
    }
}
