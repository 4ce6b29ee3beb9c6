/*
 * Shows incoming transfers grouped by channel, with a header per group and one row per task.
 * Picture groups pack up to four tasks into each SendTaskItemSlice row. updateSectionStates walks
 * every group's tasks to recount the total, the completed tasks and whether any task is still
 * pending, and each header shows these as a count and as cancel controls. The item view type picks
 * one of three row holders, and bindItem hands the bind to the holder according to its class.
 * Cancel taps on a header, a row or a picture cell send the affected tasks to RelayServer and log
 * an Analytics event. Opening a received file goes through FileUtil.
 */
package com.solnevik.share.ui.adapter;

import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.item.ChannelGroup;
import app.share.item.SendTaskItem;
import app.share.item.SendTaskItemSlice;
import app.socket.relay.RelayServer;

import com.solnevik.share.R;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.FileUtil;
import com.solnevik.share.widget.IconView;
import com.solnevik.share.widget.LoadingReceiveButton;
import com.solnevik.share.widget.TransTextView2;

import java.util.List;

public class ReceiveListAdapter extends SectionedAdapter<ReceiveListAdapter.ReceiveBaseHolder, ChannelGroup, SendTaskItem> {

    /**
     * Counts are rebuilt from zero on each call, not adjusted, so calling it twice in a row gives
     * the same result. A single notifyDataSetChanged at the end redraws all headers.
     */
    @Override
    public void updateSectionStates() {
        //遍历section列表 依次统计状态
        if (sections == null || sections.isEmpty())
            return;
        for (ChannelGroup group : sections) {
            //寻找下级列表
            List<SendTaskItem> tasks = getSectionItems(group);
            // A group whose item list is null is skipped and keeps the counts from its previous
            // pass.
            if (tasks == null)
                continue;
            // These four fields are reset per group that has a list. allDone starts true, and any
            // pending task below clears it.
            group.selectedCount = 0;
            group.valid = true;
            group.allDone = true;
            group.totalCount = 0;
            for (SendTaskItem item : tasks) {
                //处理SendTaskItemSlice
                if (item instanceof SendTaskItemSlice) {
                    // A slice holds up to four tasks, and slots that return null are not counted.
                    // For example, a slice with tasks only in slots 0 and 1 adds 2 to totalCount.
                    for (int i = 0; i < 4; i++) {
                        SendTaskItem task = ((SendTaskItemSlice) item).getItem(i);
                        if (task != null) {
                            group.totalCount++;
                            // As for plain tasks, selectedCount counts those that are completed and not
                            // cancelled.
                            if (task.completed && !task.cancelled)
                                group.selectedCount++;
                            // A task keeps the group unfinished only if it is neither cancelled nor
                            // completed, and is either not started or still transferring.
                            if (!task.cancelled && !task.completed && (!task.started || task.transferring))
                                group.allDone = false;
                        }
                    }
                    // The slice itself is never counted as a task, only the tasks inside it.
                    continue;
                }
                group.totalCount++;
                // For plain tasks, selectedCount counts only those that are completed and not cancelled.
                if (item.completed && !item.cancelled)
                    group.selectedCount++;
                // For example, a task that has started, is not transferring and is neither
                // completed nor cancelled leaves allDone true. A task that has not started yet
                // clears it.
                if (!item.cancelled && !item.completed && (!item.started || item.transferring))
                    group.allDone = false;
            }
        }
        // Runs once after all groups are updated. A null or empty section list returns before
        // this, so nothing is redrawn in that case.
        notifyDataSetChanged();
    }

    /**
     * View types 0, 3 and any unknown value get the document row, 1 and 4 get the single-image
     * row, and only 2 gets the four-cell picture row.
     */
    @Override
    public ReceiveBaseHolder createItemHolder(ViewGroup parent, int viewType) {
        //0 文件 1 应用 2 图片 3 音乐 4 视频
        switch (viewType)
        {
            case 0:
                return new ReceiveDocHolder(parent);
            case 1:
                return new ReceiveImageHolder(parent);
            case 2:
                return new ReceivePicRowHolder(parent);
            case 3:
                return new ReceiveDocHolder(parent);
            case 4:
                return new ReceiveImageHolder(parent);
            default:
                return new ReceiveDocHolder(parent);
        }
    }

    @Override
    public ReceiveBaseHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new ReceiveSectionHolder(parent);
    }

    @Override
    public void bindSection(ReceiveBaseHolder holder, ChannelGroup section) {
        if (holder instanceof ReceiveSectionHolder) {
            ((ReceiveSectionHolder) holder).bindTitle(section);
        }
    }

    @Override
    public void bindItem(ReceiveBaseHolder holder, ChannelGroup section, SendTaskItem entry, int indInSection, int sectionIndex) {
        super.bindItem(holder, section, entry, indInSection, sectionIndex);
        // The base bindItem runs first, then the holder-specific bind. The three instanceof checks
        // are independent, but each holder class extends ReceiveBaseHolder directly, so only one
        // of them matches.
        if (holder instanceof ReceiveImageHolder) {
            ((ReceiveImageHolder) holder).bind(entry,section);
        }
        if (holder instanceof ReceiveDocHolder) {

            ((ReceiveDocHolder) holder).bind(entry,section);
        }
        // A picture row shows its top divider when it is the first item of its section and its
        // bottom divider when it is the last. A section with a single row shows both.
        if (holder instanceof ReceivePicRowHolder) {
            ((ReceivePicRowHolder) holder).bind(entry,section,indInSection==0,indInSection==getSectionItemCount(section)-1);
        }
    }

    /**
     * Left empty: rows are bound through the five-argument overload, which also carries the index
     * needed for the divider flags.
     */
    @Override
    public void bindItem(ReceiveBaseHolder holder, ChannelGroup section, SendTaskItem entry) {

    }

    /**
     * The header type is the numeric type of the section at that position, the same value that
     * bindHeader maps to a title.
     */
    @Override
    public int getSectionHeaderType(int position) {
        return getSection(position).type;
    }

    public class ReceiveSectionHolder extends ReceiveBaseHolder implements View.OnClickListener {
        TextView titleView = (TextView) itemView.findViewById(R.id.item_group_section);
        TextView countView = (TextView) itemView.findViewById(R.id.section_count);
        View cancelView = itemView.findViewById(R.id.cancel);
        View cancelShowView = itemView.findViewById(R.id.cancel_show);
        /**
         * The last bound group, used by the cancel click.
         */
        ChannelGroup section;

        public ReceiveSectionHolder(ViewGroup parent) {
            super(parent, R.layout.receive_file_section_item_layout);
            cancelView.setOnClickListener(this);
        }

        /**
         * bindHeader returns a string resource id, and setText(int) loads that string as the
         * title.
         */
        public void bindTitle(ChannelGroup section) {
            titleView.setText(bindHeader(section));
        }

        public @StringRes
        int bindHeader(ChannelGroup section) {
            this.section = section;
            // A finished group hides both cancel views. Otherwise exactly one shows: the cancel
            // button while the group is not cancelled, and cancelShowView once it is.
            if (section.allDone)
            {
                cancelView.setVisibility(View.GONE);
                cancelShowView.setVisibility(View.GONE);
            }
            else {
                cancelView.setVisibility(section.cancelled?View.GONE:View.VISIBLE);
                cancelShowView.setVisibility(section.cancelled?View.VISIBLE:View.GONE);
            }
            // Shows completed-and-not-cancelled tasks over the total, both from
            // updateSectionStates. For example, 3 done out of 5 gives (3/5).
            countView.setText("(" + section.selectedCount + "/" + section.totalCount + ")");
            // Types 0 to 4 map to the file, app, picture, music and video titles. Any other type
            // falls through to the history title.
            switch (section.type) {
                case 0:
                    return R.string.group_title_file;
                case 3:
                    return R.string.group_title_music;
                case 2:
                    return R.string.group_title_pic;
                case 4:
                    return R.string.group_title_video;
                case 1:
                    return R.string.group_title_app;
            }
            return R.string.group_title_history;
        }

        @Override
        public void onClick(View v) {
            // A click before the first bind has no group to cancel.
            if (section == null)
                return;
            // Only the cancel view has this listener. The flag is set before the refresh so that
            // the rebound header swaps the button for cancelShowView, unless allDone is set.
            section.cancelled = true;
            Analytics.onEvent("communication.cancelcategory.CK",null);
            // Every task in the group goes to the relay in one sendAll call.
            RelayServer.getInstance().sendAll(getSectionItems(section));
            notifyDataSetChanged();
        }
    }

    public class ReceiveBaseHolder extends RecyclerView.ViewHolder {
        public ReceiveBaseHolder(ViewGroup parent, @LayoutRes int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
    }

    public class ReceiveImageHolder extends ReceiveBaseHolder implements LoadingReceiveButton.OnReceiveListener {
        ImageView image = (ImageView) itemView.findViewById(R.id.item_icon);
        TextView title = (TextView) itemView.findViewById(R.id.item_title);
        TransTextView2 size = (TransTextView2) itemView.findViewById(R.id.item_size);
        LoadingReceiveButton button = (LoadingReceiveButton) itemView.findViewById(R.id.item_right);
        SendTaskItem item;

        public ReceiveImageHolder(ViewGroup parent) {
            super(parent, R.layout.receive_file_image_content_item_layout);
            button.setCloseListener(this);
        }

        public void bind(SendTaskItem item, ChannelGroup section) {
            this.item = item;
            // The image is cleared when there is no thumbnail, because a recycled holder would
            // otherwise keep the previous task's picture.
            Bitmap thumbnail = item.source.thumbnail;
            if (thumbnail != null) {
                image.setImageBitmap(thumbnail);
            } else {
                image.setImageDrawable(null);
            }
            title.setText(item.source.fileName);
            size.setStats(item);
            // The size text and the button each take the whole task and work out their own display
            // from it.
            button.updateState(item);
        }

        @Override
        public void onReceive() {
            // Called through the button's listener. It opens the received copy at localPath with
            // its fileType.
            FileUtil.openFile(itemView.getContext(), item.source.localPath, item.source.fileType);
        }

        @Override
        public void onClose() {
            // Close is ignored before the first bind and for tasks with completed set. Otherwise one
            // request for this task goes to the relay.
            if (item == null || item.completed)
                return;
            Analytics.onEvent("communication.cancel.CK",null);
            RelayServer.getInstance().sendRequest(item);
            notifyDataSetChanged();
        }
    }

    public class ReceiveDocHolder extends ReceiveBaseHolder implements LoadingReceiveButton.OnReceiveListener {
        IconView icon = (IconView) itemView.findViewById(R.id.item_icon);
        TextView title = (TextView) itemView.findViewById(R.id.item_title);
        TransTextView2 size = (TransTextView2) itemView.findViewById(R.id.item_size);
        LoadingReceiveButton button = (LoadingReceiveButton) itemView.findViewById(R.id.item_right);
        SendTaskItem item;

        public ReceiveDocHolder(ViewGroup parent) {
            super(parent, R.layout.receive_file_content_item_layout);
            button.setCloseListener(this);
        }

        public void bind(SendTaskItem item, ChannelGroup section) {
            this.item = item;
            title.setText(item.source.fileName);
            size.setStats(item);
            // Any exception while building the label is caught. The icon then stays as it was, and
            // binding still goes on to button.updateState.
            try {
                if (item.source.filePath.contains(".")) {
                    // The label is up to three characters after the last dot, upper-cased. For
                    // example, report.docx gives DOC and a.pdf gives PDF, while a trailing dot
                    // gives an empty label.
                    String ext = item.source.filePath.substring(item.source.filePath.lastIndexOf(".") + 1);
                    ext = ext.substring(0, Math.min(3, ext.length()));
                    icon.showText(ext.toUpperCase());
                } else {
                    icon.showIcon();
                }
            } catch (Exception e) {
            }
            button.updateState(item);
        }

        @Override
        public void onReceive() {
            FileUtil.openFile(itemView.getContext(), item.source.localPath, item.source.fileType);
        }

        @Override
        public void onClose() {

            // Uses the same guard and single relay request as the image row's onClose.
            if (item == null || item.completed)
                return;
            Analytics.onEvent("communication.cancel.CK",null);
            RelayServer.getInstance().sendRequest(item);
            notifyDataSetChanged();
        }
    }

    public class ReceivePicRowHolder extends ReceiveBaseHolder {
        /**
         * A row wraps four cells. Each is a plain helper over one child view rather than a
         * ViewHolder, and is built once per row holder.
         */
        ReceivePicCellHolder cell1 = new ReceivePicCellHolder(itemView.findViewById(R.id.item_1));
        ReceivePicCellHolder cell2 = new ReceivePicCellHolder(itemView.findViewById(R.id.item_2));
        ReceivePicCellHolder cell3 = new ReceivePicCellHolder(itemView.findViewById(R.id.item_3));
        ReceivePicCellHolder cell4 = new ReceivePicCellHolder(itemView.findViewById(R.id.item_4));
        View topDivider = itemView.findViewById(R.id.top_divider);
        View bottomDivider = itemView.findViewById(R.id.bottom_divider);

        public ReceivePicRowHolder(ViewGroup parent) {
            super(parent, R.layout.receive_file_pic_content_item_layout);
        }

        public void bind(SendTaskItem item, ChannelGroup section, boolean top, boolean bottom) {
            // Only a slice fills the cells: slot i of the slice goes to cell i+1.
            if (item instanceof SendTaskItemSlice) {
                cell1.bind(section, ((SendTaskItemSlice) item).getItem(0));
                cell2.bind(section, ((SendTaskItemSlice) item).getItem(1));
                cell3.bind(section, ((SendTaskItemSlice) item).getItem(2));
                cell4.bind(section, ((SendTaskItemSlice) item).getItem(3));
            }
            topDivider.setVisibility(top ? View.VISIBLE : View.GONE);
            bottomDivider.setVisibility(bottom ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Not a ViewHolder. It wraps one cell view inside a picture row and is bound again each time
     * that row is rebound.
     */
    public class ReceivePicCellHolder implements LoadingReceiveButton.OnReceiveListener, View.OnClickListener {
        ImageView imageView;
        LoadingReceiveButton button;
        SendTaskItem item;
        View view;

        public ReceivePicCellHolder(View view) {
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.item_image);
            button = (LoadingReceiveButton) view.findViewById(R.id.receive_button);
            button.setCloseListener(this);
            view.setOnClickListener(this);
        }

        public void bind(ChannelGroup section, SendTaskItem item) {
            // An empty slot hides the cell with INVISIBLE rather than GONE, so the cell keeps its
            // width and the other cells stay in their columns.
            if (item == null) {
                view.setVisibility(View.INVISIBLE);
                return;
            }
            Bitmap thumbnail = item.source.thumbnail;
            if (thumbnail != null) {
                imageView.setImageBitmap(thumbnail);
            } else {
                imageView.setImageDrawable(null);
            }
            this.item = item;
            view.setVisibility(View.VISIBLE);
            button.updateState(item);
        }

        /**
         * Left empty: opening a file from a cell goes through the cell's own click handler
         * instead.
         */
        @Override
        public void onReceive() {

        }

        @Override
        public void onClick(View v) {
            // The cell opens the file only when completed is set and cancelled is not.
            if (!item.cancelled && item.completed) {
                FileUtil.openFile(view.getContext(), item.source.localPath, item.source.fileType);
            }
        }

        @Override
        public void onClose() {
            // Cancels this cell's task the same way the list rows do: one relay request, then a
            // full refresh.
            if (item == null || item.completed)
                return;
            Analytics.onEvent("communication.cancel.CK",null);
            RelayServer.getInstance().sendRequest(item);
            notifyDataSetChanged();
        }
    }
}
