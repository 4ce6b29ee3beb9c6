/*
 * Binds the main screen's selection controls and a bottom detail list to the shared
 * ShareTaskQueue. As a queue listener it keeps the count label current and, while the detail list
 * is hidden, switches between the selected and no-selection groups. Opening the detail list loads
 * a snapshot of the queued groups and entries, and its select-all button adds or removes each
 * shown section; closing it refreshes the MainViewMode shared with the activity. Send needs a
 * non-empty queue and then opens a permission dialog or the send search screen, while receive
 * checks permissions on Android M and later.
 */
package com.solnevik.share.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.share.ShareTaskQueue;
import app.share.dialog.ReceiveReadyDialog;
import app.share.dialog.SendReadyDialog;
import app.share.item.ChannelGroup;

import com.solnevik.share.R;
import com.solnevik.share.ui.activity.ReceiveFindActivity;
import com.solnevik.share.ui.activity.SendFindActivity;
import com.solnevik.share.ui.adapter.FileSelectAdapter;
import com.solnevik.share.ui.mode.MainViewMode;
import com.solnevik.share.util.Analytics;

import java.util.List;

public class SelectionPanel implements ShareTaskQueue.QueueListener, View.OnClickListener {

    private MainViewMode viewModel;
    private View rootView;
    private View bottomView;
    private View selectGroup;
    private View noSelectGroup;
    private TextView selectCount;
    private RecyclerView selectRecyclerView;
    private TextView selectAllButton;
    private FileSelectAdapter adapter;

    public SelectionPanel(View controlHolderView, View contentView) {
        // The views must belong to a FragmentActivity; the cast gives the same activity-scoped
        // MainViewMode that MainActivity gets.
        viewModel = ViewModelProviders.of((FragmentActivity) controlHolderView.getContext()).get(MainViewMode.class);
        this.rootView = controlHolderView;
        this.bottomView = contentView;
        this.noSelectGroup = controlHolderView.findViewById(R.id.no_select_group);
        this.selectGroup = controlHolderView.findViewById(R.id.select_group);
        this.selectCount = controlHolderView.findViewById(R.id.select_count);
        selectRecyclerView = contentView.findViewById(R.id.select_recycler_view);
        selectAllButton = contentView.findViewById(R.id.select_all_bottom);
        controlHolderView.findViewById(R.id.open_detail).setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        adapter = new FileSelectAdapter();
        selectRecyclerView.setLayoutManager(new LinearLayoutManager(controlHolderView.getContext()));
        // No item animator, so refresh and setData redraw rows without change animations.
        selectRecyclerView.setItemAnimator(null);
        selectRecyclerView.setAdapter(adapter);
        ShareTaskQueue.getInstance().addListener(this);
        // Tapping the detail panel itself also goes to the toggle branch of onClick, closing it.
        contentView.setOnClickListener(this);
        this.rootView.findViewById(R.id.send_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFiles();
            }
        });
        this.rootView.findViewById(R.id.send_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFiles();
            }
        });
        this.rootView.findViewById(R.id.receive_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Receive.CK", null);
                // Below Android M the permission check is skipped and the receive screen opens
                // directly; with permissions missing, the dialog is shown instead and the screen
                // is not started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ReceiveReadyDialog.hasMissingPermissions((Activity) (SelectionPanel.this.rootView.getContext()))) {
                        ReceiveReadyDialog dialog = new ReceiveReadyDialog(SelectionPanel.this.rootView.getContext());
                        dialog.setOwnerActivity((Activity) SelectionPanel.this.rootView.getContext());
                        dialog.show();
                        return;
                    }
                }
                SelectionPanel.this.rootView.getContext().startActivity(new Intent(SelectionPanel.this.rootView.getContext(), ReceiveFindActivity.class));
            }
        });
    }

    private void sendFiles() {
        Analytics.trackEvent("send.CK", null);
        // An empty queue only shows the toast: the panel stays as it is and no counts are
        // reported.
        if (ShareTaskQueue.getInstance().countAll() == 0) {
            Toast.makeText(rootView.getContext(), "Please select the files you need to share", Toast.LENGTH_LONG).show();
            return;
        }
        if (SendReadyDialog.hasMissingPermissions((Activity) (rootView.getContext()))) {
            SendReadyDialog readyDialog = new SendReadyDialog(rootView.getContext());
            readyDialog.setOwnerActivity((Activity) rootView.getContext());
            readyDialog.show();
        } else {
            rootView.getContext().startActivity(new Intent(rootView.getContext(), SendFindActivity.class));
        }
        // Runs whether the dialog or the send screen was opened.
        hideBottomView();
        viewModel.refresh();
        // Channels with nothing queued send no event; for example three queued entries on channel
        // 2 and none elsewhere report only the photos event with 3 and the quantity event with 3.
        reportSelectCount("sendlist.filesnumber.IM", 0);
        reportSelectCount("sendlist.photosnumber.IM", 2);
        reportSelectCount("sendlist.musicnumber.IM", 3);
        reportSelectCount("sendlist.videonumber.IM", 4);
        reportSelectCount("sendlist.quantity.IM", -2);
        reportSelectCount("sendlist.appsnumber.IM", 1);
    }

    @Override
    public void onClick(View v) {
        if (v == selectAllButton) {
            selectAllButton.setSelected(!v.isSelected());
            // The unselected state means every listed file is chosen, so the button offers to unselect
            selectAllButton.setText(!selectAllButton.isSelected() ? R.string.select_page_unselect : R.string.select_page_select_all);
            // Example: from the reset state (not selected, text unselect), a click selects the
            // button, shows select all and removes every listed entry from the queue; a second
            // click adds them all back.
            boolean selectAll = !selectAllButton.isSelected();
            for (ChannelGroup group : adapter.getSections()) {
                List entries = adapter.getSectionItems(group);
                if (selectAll) {
                    ShareTaskQueue.getInstance().addEntries(group.type, entries);
                } else {
                    ShareTaskQueue.getInstance().removeEntries(group.type, entries);
                }
            }
            adapter.refresh();
            return;
        }
        boolean visible = bottomView.getVisibility() == View.VISIBLE;
        bottomView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            // Opening loads the groups and a snapshot of entries, then resets the button to its
            // not-selected state, which matches a list where every shown entry is queued.
            adapter.setData(ShareTaskQueue.getInstance().listGroups(), ShareTaskQueue.getInstance().snapshotEntries());
            selectAllButton.setSelected(false);
            selectAllButton.setText(!selectAllButton.isSelected() ? R.string.select_page_unselect : R.string.select_page_select_all);
        }
        if (visible) {
            viewModel.refresh();
        }
        // The groups are synced here because onQueueChanged leaves them alone while the detail
        // list is shown.
        if (ShareTaskQueue.getInstance().countAll() == 0) {
            selectGroup.setVisibility(View.GONE);
            noSelectGroup.setVisibility(View.VISIBLE);
        } else {
            selectGroup.setVisibility(View.VISIBLE);
            noSelectGroup.setVisibility(View.GONE);
        }
    }

    // A channel of -2 reports the total count over all channels
    private void reportSelectCount(String event, int channel) {
        int selectCount;
        if (channel == -2) {
            selectCount = ShareTaskQueue.getInstance().countAll();
        } else {
            selectCount = ShareTaskQueue.getInstance().countEntries(channel);
        }
        if (selectCount == 0) {
            return;
        }
        Analytics.trackEvent(event, String.valueOf(selectCount));
    }

    public void hideBottomView() {
        // Unlike closing through onClick, this neither refreshes the view model nor resyncs the
        // groups; sendFiles refreshes on its own.
        boolean visible = bottomView.getVisibility() == View.VISIBLE;
        if (!visible) {
            return;
        }
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onQueueChanged() {
        int count = ShareTaskQueue.getInstance().countAll();
        selectCount.setText(String.valueOf(count));
        // Group visibility is left to onClick while the detail list is open; the count label is
        // updated in either case.
        if (bottomView.getVisibility() != View.VISIBLE) {
            if (count == 0) {
                selectGroup.setVisibility(View.GONE);
                noSelectGroup.setVisibility(View.VISIBLE);
            } else {
                selectGroup.setVisibility(View.VISIBLE);
                noSelectGroup.setVisibility(View.GONE);
            }
        }
    }
}
