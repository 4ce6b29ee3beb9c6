/*
 * Shows sharable content grouped by category in a RecyclerView so the user can tick items to send.
 * SectionedAdapter numbers the rows and gives each item row a view type of one plus its section's
 * type. It removes that one again before calling createItemHolder, which picks a holder per
 * category: 0 file, 1 app, 2 picture, 3 music, 4 video. Header rows get a SectionHolder showing
 * the category title and item count. Tapping an item row passes the item and its section's type to
 * the shared ShareTaskQueue, then redraws the tick from the item's checked flag.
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
import app.share.item.ApkFileItem;
import app.share.item.ChannelGroup;
import app.share.item.InstalledAppItem;
import app.share.item.ShareItem;
import app.share.item.TextItem;
import app.share.item.VideoItem;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solnevik.share.R;
import com.solnevik.share.util.FileSizeUtil;
import com.solnevik.share.util.RoundedCornersTransform;
import com.solnevik.share.widget.IconView;

import java.io.File;

/**
 * 用于选择文件的adapter
 */

public class FileSelectAdapter extends SectionedAdapter<FileSelectAdapter.BaseHolder, ChannelGroup, ShareItem> {

    /**
     * Common base so header and item holders fit the adapter's single holder type. It inflates the
     * given layout into the parent without attaching it, because RecyclerView attaches row views
     * itself.
     */
    public class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(ViewGroup parent, int layoutRes) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false));
        }
    }

    public class SectionHolder extends BaseHolder {
        /**
         * Views are looked up in field initializers. These run after the super constructor has
         * inflated itemView, so itemView is already set here.
         */
        TextView titleView = (TextView) itemView.findViewById(R.id.item_group_section);
        TextView countView = (TextView) itemView.findViewById(R.id.section_count);

        public SectionHolder(ViewGroup parent) {
            super(parent, R.layout.select_section_item_layout);
        }

        public void bind(ChannelGroup section) {
            // getTitleResId also fills countView, so binding a header always refreshes both the
            // title and the count.
            titleView.setText(getTitleResId(section));
        }

        public int getTitleResId(ChannelGroup section) {
            // The count is the full size of the section's list, even when the section is not
            // enabled and shows no item rows.
            countView.setText(String.valueOf(getSectionItemCount(section)));

            // Maps the section type to its title, and any type outside 0 to 4 falls back to the
            // history title. The same numbers pick the item holder in createItemHolder.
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
    }


    /**
     * 选择Video/Photo的Holder
     */
    public class SelectContentHolder extends BaseHolder implements View.OnClickListener {
        ImageView iconView = (ImageView) itemView.findViewById(R.id.item_icon);
        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        TextView sizeView = (TextView) itemView.findViewById(R.id.item_size);
        ImageView selectView = (ImageView) itemView.findViewById(R.id.item_select);

        /**
         * Keeps the last bound item and section, so onClick acts on whatever this recycled row
         * currently shows.
         */
        ShareItem selectedItem;
        ChannelGroup selectedSection;

        public SelectContentHolder(ViewGroup parent) {
            super(parent, R.layout.select_content_item_layout);
            itemView.setOnClickListener(this);
        }

        public void bind(ShareItem item, ChannelGroup section) {
            this.selectedItem = item;
            this.selectedSection = section;

            // Subclasses may overwrite this size text after calling super.bind.
            sizeView.setText(FileSizeUtil.formatSize(item.size));
            selectView.setSelected(selectedItem.checked);
        }

        @Override
        public void onClick(View v) {
            // Null until the first bind, so a tap before that does nothing.
            if (this.selectedItem == null) return;

            // The queue applies the selection change, and the section type tells it which category
            // the item belongs to.
            ShareTaskQueue.getInstance().toggleEntry(selectedSection.type, selectedItem);

            // Re-reads checked after the toggle, so the tick matches whatever state the queue left
            // on the item.
            selectView.setSelected(selectedItem.checked);
        }
    }

    /**
     * 选择MP3的Holder
     */
    public class SelectFileHolder extends BaseHolder implements View.OnClickListener {
        IconView iconView = (IconView) itemView.findViewById(R.id.item_icon);
        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        TextView sizeView = (TextView) itemView.findViewById(R.id.item_size);
        ImageView selectView = (ImageView) itemView.findViewById(R.id.item_select);

        /**
         * Set on each bind so a click on a recycled row targets its current item.
         */
        ShareItem selectedItem;
        ChannelGroup selectedSection;

        public SelectFileHolder(ViewGroup parent) {
            super(parent, R.layout.select_file_content_item_layout);
            itemView.setOnClickListener(this);
        }

        public void bind(ShareItem item, ChannelGroup section) {
            this.selectedItem = item;
            this.selectedSection = section;

            selectView.setSelected(item.checked);
            sizeView.setText(FileSizeUtil.formatSize(item.size));
        }

        @Override
        public void onClick(View v) {
            if (this.selectedItem == null) return;

            // Same toggle-then-redraw order as SelectContentHolder.onClick.
            ShareTaskQueue.getInstance().toggleEntry(selectedSection.type, selectedItem);

            selectView.setSelected(selectedItem.checked);
        }
    }

    /**
     * Holder for plain files: shows the name and a short extension badge, or a generic icon when
     * the path is not an existing regular file.
     */
    public class GenericFileHolder extends SelectFileHolder {
        public GenericFileHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(ShareItem item, ChannelGroup section) {
            super.bind(item, section);
            titleView.setText(item.fileName);

            File f = new File(item.path);
            // A missing path or a directory gets empty size text and the generic icon, which
            // replaces the size set by super.bind.
            if (!f.exists() || !f.isFile()) {
                sizeView.setText("");
                iconView.showIcon();
            } else {
                sizeView.setText(FileSizeUtil.formatSize(item.size));

                try {
                    if (item.fileName.contains(".")) {
                        // The badge is up to three characters after the last dot, upper-cased.
                        // "notes.backup.txt" gives "TXT", "photo.jpeg" gives "JPE", and a name
                        // ending in a dot gives an empty badge.
                        String ext = item.fileName.substring(item.fileName.lastIndexOf(".") + 1);
                        iconView.showText(ext.substring(0, Math.min(3, ext.length())).toUpperCase());
                    } else {
                        iconView.showIcon();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Holder for music rows, always labelled "MP3" whatever the file's extension.
     */
    public class MusicFileHolder extends SelectFileHolder {
        public MusicFileHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(ShareItem item, ChannelGroup section) {
            super.bind(item, section);

            if (item instanceof TextItem) {
                // A TextItem's title wins, and a null or empty title falls back to the file name.
                // Only TextItem items set the title here.
                titleView.setText(!TextUtils.isEmpty(((TextItem) item).title) ? ((TextItem) item).title : item.fileName);
            }

            iconView.showText("MP3");
        }
    }

    /**
     * Holder for app rows in section type 1, covering both APK files and installed apps.
     */
    public class MediaFileHolder extends SelectContentHolder {
        public MediaFileHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(ShareItem item, ChannelGroup section) {
            super.bind(item, section);

            // Each branch sets the icon and title from the item. Items of other kinds keep only
            // the size set by super.bind.
            if (item instanceof ApkFileItem) {
                iconView.setImageDrawable(((ApkFileItem) item).icon);
                titleView.setText(((ApkFileItem) item).appName);
                // The size text is followed by "/V" and the version, e.g. "/V2.1" for version
                // "2.1".
                sizeView.setText(FileSizeUtil.formatSize(item.size) + "/V" + ((ApkFileItem) item).version);
            } else if (item instanceof InstalledAppItem) {
                // Installed apps show the plain size, with no version suffix.
                iconView.setImageDrawable(((InstalledAppItem) item).icon);
                titleView.setText(((InstalledAppItem) item).appName);
                sizeView.setText(FileSizeUtil.formatSize(item.size));
            }
        }
    }

    /**
     * Holder for pictures: loads the file at item.path as a bitmap thumbnail.
     */
    public class PicHolder extends SelectContentHolder {
        public PicHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(ShareItem item, ChannelGroup section) {
            super.bind(item, section);
            titleView.setText(item.fileName);

            BitmapRequestBuilder req = Glide.with(iconView.getContext()).load(item.path)
                    .asBitmap();
            // CenterCrop runs first to fill the view's bounds, then the corners are rounded with
            // radius 4, so the rounding applies to the cropped image.
            req.transform(new BitmapTransformation[]{new CenterCrop(iconView.getContext()),
                    new RoundedCornersTransform(iconView.getContext(), 4)});
            // into() replaces any earlier request bound to this recycled view, so a late load
            // cannot show the previous row's picture.
            req.into(iconView);
        }
    }

    /**
     * Holder for video rows: shows a thumbnail, the title and the size.
     */
    public class ImageUrlHolder extends SelectContentHolder {
        public ImageUrlHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bind(ShareItem item, ChannelGroup section) {
            super.bind(item, section);
            // Non-video items keep only what SelectContentHolder.bind set.
            if (!(item instanceof VideoItem)) return;

            // thumbnailPath is preferred, and the plain path is used when thumbnailPath is null or empty.
            String path = ((VideoItem) item).thumbnailPath;
            if (TextUtils.isEmpty(path)) {
                path = item.path;
            }

            // A null or empty video title falls back to the file name.
            titleView.setText(!TextUtils.isEmpty(((VideoItem) item).title) ? ((VideoItem) item).title : item.fileName);
            sizeView.setText(FileSizeUtil.formatSize(item.size));

            BitmapRequestBuilder req = Glide.with(iconView.getContext()).load(path)
                    .asBitmap();
            req.transform(new BitmapTransformation[]{new CenterCrop(iconView.getContext()),
                    new RoundedCornersTransform(iconView.getContext(), 4)});
            req.into(iconView);
        }
    }

    @Override
    public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new GenericFileHolder(parent);
            case 1:
                return new MediaFileHolder(parent);
            case 2:
                return new PicHolder(parent);
            case 3:
                return new MusicFileHolder(parent);
            case 4:
                return new ImageUrlHolder(parent);
            default:
                return new GenericFileHolder(parent);
        }
    }

    @Override
    public BaseHolder createSectionHolder(ViewGroup parent, int viewType) {
        // Every header uses the same layout, so viewType is not used.
        return new SectionHolder(parent);
    }

    @Override
    public void bindSection(BaseHolder holder, ChannelGroup section) {
        // Checks the holder class because the base adapter hands over the shared BaseHolder type.
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).bind(section);
        }
    }

    @Override
    public void bindItem(BaseHolder holder, ChannelGroup section, ShareItem item) {
        // The two holder families do not inherit from each other, so at most one of these branches
        // binds.
        if (holder instanceof SelectContentHolder) {
            ((SelectContentHolder) holder).bind(item, section);
        }
        if (holder instanceof SelectFileHolder) {
            ((SelectFileHolder) holder).bind(item, section);
        }
    }

    @Override
    public int getSectionHeaderType(int position) {
        // Feeds the section type to SectionedAdapter.getItemViewType. A row in a music section
        // (type 3) gets view type 4, and after the base removes the one it gets a MusicFileHolder.
        return getSection(position).type;
    }
}
