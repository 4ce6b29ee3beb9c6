/*
 * Shows video files grouped under toggleable sections in a RecyclerView, built on
 * SectionedAdapter, which supplies section and item binding and the list of items under each
 * section. Item rows show duration, title, size and a rounded thumbnail. Tapping a row toggles
 * that video in the ShareTaskQueue singleton and then works out whether its whole section is now
 * checked. Tapping a section header's check icon flips the section flag and adds or removes all of
 * its videos in one call. Both kinds of click end with a full notifyDataSetChanged, so headers and
 * rows redraw from the updated checked flags.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ShareTaskQueue;
import app.share.item.ToggleOption;
import app.share.item.VideoItem;

import com.solnevik.share.R;
import com.solnevik.share.util.FileSizeUtil;
import com.solnevik.share.util.RoundedCornersTransform;
import com.solnevik.share.util.TimeFormatter;

import java.util.List;

public class MediaItemAdapter extends SectionedAdapter<MediaItemAdapter.BaseMediaHolder, ToggleOption, VideoItem> {

    /**
     * Every item type gets the same MediaItemHolder; itemType is ignored.
     */
    @Override
    public BaseMediaHolder createItemHolder(ViewGroup parent, int itemType) {
        return new MediaItemHolder(parent);
    }

    @Override
    public BaseMediaHolder createSectionHolder(ViewGroup parent, int sectionType) {
        return new SectionHolder(parent);
    }

    /**
     * The instanceof checks let a holder of the other kind pass through unbound instead of failing
     * on a cast.
     */
    @Override
    public void bindSection(BaseMediaHolder holder, ToggleOption section) {
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).bind(section);
        }
    }

    @Override
    public void bindItem(BaseMediaHolder holder, ToggleOption section, VideoItem item) {
        if (holder instanceof MediaItemHolder) {
            ((MediaItemHolder) holder).bind(item, section);
        }

    }

    public class MediaItemHolder extends BaseMediaHolder implements View.OnClickListener {

        ImageView iconView;

        TextView titleView;

        TextView sizeView;

        ImageView selectView;

        /**
         * mediaFile and sectionEntry hold the values from the last bind, so a click on a recycled
         * row acts on what the row currently shows.
         */
        VideoItem mediaFile;

        ToggleOption sectionEntry;

        TextView timeView;

        public MediaItemHolder(ViewGroup parent) {
            super(parent, R.layout.video_content_item_layout);

            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            sizeView = (TextView) itemView.findViewById(R.id.item_size);
            selectView = (ImageView) itemView.findViewById(R.id.item_select);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            itemView.setOnClickListener(this);
        }

        public void bind(VideoItem item, ToggleOption section) {
            mediaFile = item;
            sectionEntry = section;
            timeView.setText(TimeFormatter.formatDuration(item.duration));
            // TextUtils.isEmpty covers both null and "", so a video without a title shows its file
            // name instead.
            titleView.setText(TextUtils.isEmpty(item.title) ? item.fileName : item.title);
            sizeView.setText(FileSizeUtil.formatSize(item.size));

            // The thumbnail is decoded as a bitmap, center-cropped to the icon and then given
            // rounded corners; the transforms run in array order.
            com.bumptech.glide.BitmapRequestBuilder request = com.bumptech.glide.Glide.with(iconView.getContext())
                    .load(item.thumbnailPath)
                    .asBitmap();

            request.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(iconView.getContext()),
                    new RoundedCornersTransform(iconView.getContext(), 2)});
            request.into(iconView);
            selectView.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // mediaFile.checked is read back after the queue call, so the check mark shows
            // whatever state the queue left on the item.
            ShareTaskQueue.getInstance().toggleEntry(4, mediaFile);
            selectView.setSelected(mediaFile.checked);

            // update section checked
            List<VideoItem> items = getSectionItems(sectionEntry);
            if (items == null || items.isEmpty()) {
                return;
            }

            // The section counts as checked only when every item is checked: with three videos and
            // two checked it stays false, and checking the third makes it true.
            boolean checked = true;
            for (VideoItem item : items) {
                if (!item.checked) {
                    checked = false;
                    break;
                }
            }

            sectionEntry.checked = checked;
            // A full refresh is needed because the section header is a different row from the one
            // tapped.
            MediaItemAdapter.this.notifyDataSetChanged();
        }
    }

    public class SectionHolder extends BaseMediaHolder implements View.OnClickListener {

        TextView keyView;

        ImageView checkView;

        ToggleOption sectionEntry;

        public SectionHolder(ViewGroup parent) {
            super(parent, R.layout.music_section_item_layout);
            keyView = (TextView) itemView.findViewById(R.id.item_key);
            checkView = (ImageView) itemView.findViewById(R.id.select_icon);
            // Only the check icon listens for clicks, so tapping the header text does nothing.
            checkView.setOnClickListener(this);
        }

        public void bind(ToggleOption section) {
            keyView.setText(section.label);
            sectionEntry = section;
            checkView.setSelected(section.checked);
        }

        @Override
        public void onClick(View v) {
            // The flag flips before the empty-list check, so a section with no items still changes
            // its flag but gets no refresh.
            sectionEntry.checked = !sectionEntry.checked;
            // read items
            List<VideoItem> items = getSectionItems(sectionEntry);
            if (items == null || items.isEmpty()) {
                return;
            }
            if (sectionEntry.checked) {
                // The whole section's list goes to the queue in one call, using the same code 4 as
                // the single-item toggle.
                ShareTaskQueue.getInstance().addEntries(4, items);
            } else {
                ShareTaskQueue.getInstance().removeEntries(4, items);
            }

            MediaItemAdapter.this.notifyDataSetChanged();
        }
    }

    public class BaseMediaHolder extends RecyclerView.ViewHolder {

        public BaseMediaHolder(ViewGroup parent, int viewRes) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            super(LayoutInflater.from(parent.getContext()).inflate(viewRes, parent, false));
        }
    }
}
