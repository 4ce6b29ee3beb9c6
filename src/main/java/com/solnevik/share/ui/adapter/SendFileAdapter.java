/*
 * Shows the progress of an outgoing transfer grouped by category, with a cancel control on each
 * item and each section. Items are TaskItems, and picture sections hold TaskItemSlice rows whose
 * up to four slots each get their own cell. Rows and view types come from SectionedAdapter: an
 * item row's view type is its section type plus one, and createItemHolder picks the holder from
 * that type. Cancelling a section or an item goes to the shared RelayClient and then redraws the
 * affected views. updateSectionStates recounts total and completed entries per section and decides
 * whether the section's cancel control is shown.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.item.ApkFileItem;
import app.share.item.ChannelGroup;
import app.share.item.InstalledAppItem;
import app.share.item.ShareItem;
import app.share.item.TaskItem;
import app.share.item.TaskItemSlice;
import app.share.item.TextItem;
import app.share.item.VideoItem;

import app.socket.relay.RelayClient;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solnevik.share.R;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.RoundedCornersTransform;
import com.solnevik.share.widget.IconView;
import com.solnevik.share.widget.LoadingButton;
import com.solnevik.share.widget.TransTextView;

import java.util.List;

/**
 * 文件传送
 */

public class SendFileAdapter extends SectionedAdapter<SendFileAdapter.BaseHolder, ChannelGroup, TaskItem> {

    /**
     * Base holder shared by all rows. It inflates without attaching and leaves attaching to
     * RecyclerView.
     */
    public class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(ViewGroup parent, int layoutRes) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false));
        }
    }

    public class SendSectionHolder extends BaseHolder implements View.OnClickListener {
        TextView titleView = (TextView) itemView.findViewById(R.id.item_group_section);
        TextView countView = (TextView) itemView.findViewById(R.id.section_count);
        View cancelView = itemView.findViewById(R.id.cancel);
        View cancelShowView = itemView.findViewById(R.id.cancel_show);

        /**
         * Last bound section, so the cancel click targets the section this recycled header
         * currently shows.
         */
        ChannelGroup section;

        public SendSectionHolder(ViewGroup parent) {
            super(parent, R.layout.send_file_section_item_layout);

            cancelView.setOnClickListener(this);
        }

        public void bind(ChannelGroup section) {
            titleView.setText(getTitleResId(section));
        }

        public int getTitleResId(ChannelGroup section) {
            this.section = section;
            // Finished sections hide both cancel views. Otherwise exactly one is visible: cancel
            // before the section is cancelled, cancel_show after.
            if (section.allDone) {
                cancelView.setVisibility(View.GONE);
                cancelShowView.setVisibility(View.GONE);
            } else {
                cancelView.setVisibility(section.cancelled ? View.GONE : View.VISIBLE);
                cancelShowView.setVisibility(section.cancelled ? View.VISIBLE : View.GONE);
            }
            // Shows completed over total, e.g. "(3/5)", using the counts filled in by
            // updateSectionStates.
            countView.setText("(" + section.selectedCount + "/" + section.totalCount + ")");

            // Same type-to-title mapping as the selection list; unknown types use the history
            // title.
            switch (section.type) {
                case 1:
                    return R.string.group_title_app;
                case 3:
                    return R.string.group_title_music;
                case 2:
                    return R.string.group_title_pic;
                case 4:
                    return R.string.group_title_video;
                case 0:
                    return R.string.group_title_file;
                default:
                    return R.string.group_title_history;
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks before the first bind.
            if (section == null) return;
            // Marks the section cancelled before the redraw, so the header below already shows
            // cancel_show instead of cancel.
            section.cancelled = true;
            Analytics.logEvent("communication.cancelcategory.CK", null);
            RelayClient.getInstance().cancelGroup(section);
            // Binds every header and item row again, not only this header.
            notifyDataSetChanged();
        }
    }


    /**
     * 发送App/Video的Holder
     */
    public class SendImageHolder extends BaseHolder implements LoadingButton.OnCloseListener {
        ImageView iconView = (ImageView) itemView.findViewById(R.id.item_icon);
        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        TransTextView sizeView = (TransTextView) itemView.findViewById(R.id.item_size);
        LoadingButton rightButton = (LoadingButton) itemView.findViewById(R.id.item_right);


        /**
         * Public fields set on bind, so the close callback acts on the task currently shown.
         */
        public TaskItem item;
        public ChannelGroup section;

        public SendImageHolder(ViewGroup parent) {
            super(parent, R.layout.send_file_image_content_item_layout);

            rightButton.setCloseListener(this);
        }

        public void bind(TaskItem item, ChannelGroup section) {
            this.item = item;
            this.section = section;

            // Both widgets take their display state from the task item. Subclasses add the icon
            // and title.
            sizeView.setStats(item);
            rightButton.updateState(item);
        }

        @Override
        public void onClose() {
            // Ignored before any bind and for items already marked completed.
            if (item == null || item.completed) return;

            Analytics.logEvent("communication.cancel.CK", null);
            // Cancellation goes to RelayClient with the section type, and the button is then
            // refreshed from the item.
            RelayClient.getInstance().cancelTask(section.type, item);
            rightButton.updateState(item);
        }
    }

    /**
     * 发送文件/MP3的Holder
     */
    public class SendFileHolder extends BaseHolder implements LoadingButton.OnCloseListener {
        IconView iconView = (IconView) itemView.findViewById(R.id.item_icon);
        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        TransTextView sizeView = (TransTextView) itemView.findViewById(R.id.item_size);
        LoadingButton rightButton = (LoadingButton) itemView.findViewById(R.id.item_right);

        public TaskItem item;
        public ChannelGroup section;

        public SendFileHolder(ViewGroup parent) {
            super(parent, R.layout.send_file_content_item_layout);
            rightButton.setCloseListener(this);
        }

        public void bind(TaskItem item, ChannelGroup section) {
            this.item = item;
            this.section = section;

            sizeView.setStats(item);
            rightButton.updateState(item);
        }

        @Override
        public void onClose() {
            // Same guard as SendImageHolder: no bound item, or an already completed one, means
            // nothing to cancel.
            if (item == null || item.completed) return;

            Analytics.logEvent("communication.cancel.CK", null);
            RelayClient.getInstance().cancelTask(section.type, item);
            rightButton.updateState(item);
        }
    }

    /**
     * Holder for generic files: the badge comes from the extension, and unlike the selection list
     * no file is checked on disk.
     */
    public class GenericSendHolder extends SendFileHolder {
        public GenericSendHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(TaskItem item, ChannelGroup section) {
            super.bind(item, section);
            titleView.setText(item.source.fileName);

            try {
                if (item.source.fileName.contains(".")) {
                    String ext = item.source.fileName.substring(item.source.fileName.lastIndexOf(".") + 1);
                    // Up to three characters after the last dot, upper-cased: "backup.tar.gz"
                    // gives "GZ". Names without a dot show the icon.
                    iconView.showText(ext.substring(0, Math.min(3, ext.length())).toUpperCase());
                } else {
                    iconView.showIcon();
                }
            } catch (Exception e) {
            }
        }
    }


    public class MusicSendHolder extends SendFileHolder {
        public MusicSendHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(TaskItem item, ChannelGroup section) {
            super.bind(item, section);

            // Only TextItem sources set the title, and a null or empty title falls back to the
            // file name.
            if (item.source instanceof TextItem) {
                titleView.setText(!TextUtils.isEmpty(((TextItem) item.source).title) ? ((TextItem) item.source).title : item.source.fileName);
            }

            iconView.showText("MP3");
        }
    }

    /**
     * Holder for app rows in section type 1. The icon and app name come from the source, whether
     * an APK file or an installed app.
     */
    public class MediaSendHolder extends SendImageHolder {
        public MediaSendHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(TaskItem item, ChannelGroup section) {
            super.bind(item, section);

            if (item.source instanceof ApkFileItem) {
                iconView.setImageDrawable(((ApkFileItem) item.source).icon);
                titleView.setText(((ApkFileItem) item.source).appName);
            } else if (item.source instanceof InstalledAppItem) {
                iconView.setImageDrawable(((InstalledAppItem) item.source).icon);
                titleView.setText(((InstalledAppItem) item.source).appName);
            }
        }
    }

    public class ImageUrlSendHolder extends SendImageHolder {
        public ImageUrlSendHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(TaskItem item, ChannelGroup section) {
            super.bind(item, section);
            if (!(item.source instanceof VideoItem)) return;

            // Prefers the source's thumbnail. When that is null or empty it uses the task's own
            // path, not the source's path.
            String path = ((VideoItem) item.source).thumbnailPath;
            if (TextUtils.isEmpty(path)) {
                path = item.path;
            }

            titleView.setText(!TextUtils.isEmpty(((VideoItem) item.source).title) ? ((VideoItem) item.source).title : item.source.fileName);

            BitmapRequestBuilder req = Glide.with(iconView.getContext()).load(path)
                    .asBitmap();
            req.transform(new BitmapTransformation[]{new CenterCrop(iconView.getContext()),
                    new RoundedCornersTransform(iconView.getContext(), 4)});
            req.into(iconView);
        }
    }

    /**
     * 小图片的Holder
     */
    public class PicRowHolder extends BaseHolder {
        /**
         * Four fixed cells, one for each slot of a TaskItemSlice.
         */
        PicItemHolder cell1 = new PicItemHolder(itemView.findViewById(R.id.item_1));
        PicItemHolder cell2 = new PicItemHolder(itemView.findViewById(R.id.item_2));
        PicItemHolder cell3 = new PicItemHolder(itemView.findViewById(R.id.item_3));
        PicItemHolder cell4 = new PicItemHolder(itemView.findViewById(R.id.item_4));

        View topDivider = itemView.findViewById(R.id.top_divider);
        View bottomDivider = itemView.findViewById(R.id.bottom_divider);

        public PicRowHolder(ViewGroup parent) {
            super(parent, R.layout.send_file_pic_content_item_layout);
        }

        public void bind(ShareItem item, ChannelGroup section, boolean first, boolean last) {
            // Slots without a task come back null, and their cell is hidden.
            if (item instanceof TaskItemSlice) {
                cell1.bind(section, ((TaskItemSlice) item).getItem(0));
                cell2.bind(section, ((TaskItemSlice) item).getItem(1));
                cell3.bind(section, ((TaskItemSlice) item).getItem(2));
                cell4.bind(section, ((TaskItemSlice) item).getItem(3));
            }
            // Dividers frame only the section: a top divider on its first row and a bottom divider
            // on its last.
            topDivider.setVisibility(first ? View.VISIBLE : View.GONE);
            bottomDivider.setVisibility(last ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Plain helper, not a RecyclerView holder. It drives one cell inside a PicRowHolder row and
     * handles that cell's cancel button.
     */
    public class PicItemHolder implements LoadingButton.OnCloseListener {
        ImageView imageView;
        LoadingButton loadButton;
        View rootView;

        TaskItem item;
        ChannelGroup section;

        public PicItemHolder(View rootView) {
            this.rootView = rootView;
            imageView = (ImageView) rootView.findViewById(R.id.item_image);
            loadButton = (LoadingButton) rootView.findViewById(R.id.item_load_button);
            loadButton.setCloseListener(this);
        }

        public void bind(ChannelGroup section, TaskItem item) {
            if (item == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the other cells stay
                // in their grid places.
                rootView.setVisibility(View.INVISIBLE);
                return;
            }
            this.section = section;
            this.item = item;

            rootView.setVisibility(View.VISIBLE);

            // Loads the source picture, cropped to fill and then rounded with radius 4.
            BitmapRequestBuilder req = Glide.with(imageView.getContext()).load(item.source.path)
                    .asBitmap();
            req.transform(new BitmapTransformation[]{new CenterCrop(imageView.getContext()),
                    new RoundedCornersTransform(imageView.getContext(), 4)});
            req.into(imageView);

            loadButton.updateState(item);
        }

        @Override
        public void onClose() {
            if (item == null || item.completed) return;

            Analytics.logEvent("communication.cancel.CK", null);
            RelayClient.getInstance().cancelTask(section.type, item);
            loadButton.updateState(item);
        }
    }

    @Override
    public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is the section type. Type 2 (pictures) uses rows of four cells, and unknown
        // types use the generic holder.
        switch (viewType) {
            case 0:
                return new GenericSendHolder(parent);
            case 1:
                return new MediaSendHolder(parent);
            case 2:
                return new PicRowHolder(parent);
            case 3:
                return new MusicSendHolder(parent);
            case 4:
                return new ImageUrlSendHolder(parent);
            default:
                return new GenericSendHolder(parent);
        }
    }

    @Override
    public BaseHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new SendSectionHolder(parent);
    }

    @Override
    public void bindSection(BaseHolder holder, ChannelGroup section) {
        if (holder instanceof SendSectionHolder) {
            ((SendSectionHolder) holder).bind(section);
        }
    }

    @Override
    public void bindItem(BaseHolder holder, ChannelGroup section, TaskItem item, int itemIndex, int sectionIndex) {
        // Runs the base chain, which ends in the empty three-argument bindItem, then binds by
        // holder class. The holder families are disjoint, so only one branch applies.
        super.bindItem(holder, section, item, itemIndex, sectionIndex);
        if (holder instanceof SendImageHolder) {
            ((SendImageHolder) holder).bind(item, section);
        }
        if (holder instanceof SendFileHolder) {
            ((SendFileHolder) holder).bind(item, section);
        }
        if (holder instanceof PicRowHolder) {
            ((PicRowHolder) holder).bind(item, section, itemIndex == 0, itemIndex == getSectionItemCount(section) - 1);
        }
    }

    @Override
    public void bindItem(BaseHolder holder, ChannelGroup section, TaskItem item) {
    }

    @Override
    public int getSectionHeaderType(int position) {
        // The section type becomes the item view type, shifted by one in the base adapter.
        return getSection(position).type;
    }

    @Override
    public void updateSectionStates() {
        // Replaces the base rule: checked is set true for every section with a list and is never
        // cleared here.
        if (sections == null || sections.isEmpty()) return;

        for (ChannelGroup section : sections) {
            List<TaskItem> list = items.get(section);
            if (list == null) continue;

            // Counts are reset before recounting so repeated calls do not accumulate.
            section.selectedCount = 0;
            section.checked = true;
            section.allDone = true;
            section.totalCount = 0;

            for (TaskItem item : list) {
                if (item instanceof TaskItemSlice) {
                    TaskItemSlice slice = (TaskItemSlice) item;
                    // Each slice is scanned over its four slots, and null slots count toward
                    // nothing.
                    for (int i = 0; i < 4; i++) {
                        TaskItem sitem = slice.getItem(i);
                        if (sitem != null) {
                            section.totalCount++;
                            // selectedCount counts completed entries: any completed slot in a
                            // slice, but a plain item only when it is completed and not cancelled.
                            if (sitem.completed) section.selectedCount++;
                            // allDone stays true only when every entry is cancelled, completed, or
                            // started without transferring. An empty list leaves allDone true with
                            // both counts at 0.
                            if (!sitem.cancelled && !sitem.completed && (!sitem.started || sitem.transferring)) {
                                section.allDone = false;
                            }
                        }
                    }
                } else {
                    // Example: one slice with 3 filled slots, 2 of them completed, plus one
                    // completed plain item gives totalCount 4 and selectedCount 3.
                    section.totalCount++;
                    if (item.completed && !item.cancelled) section.selectedCount++;
                    if (!item.cancelled && !item.completed && (!item.started || item.transferring)) {
                        section.allDone = false;
                    }
                }
            }
        }

        // Rebinds every row so headers show the new counts and cancel visibility.
        notifyDataSetChanged();
    }
}
