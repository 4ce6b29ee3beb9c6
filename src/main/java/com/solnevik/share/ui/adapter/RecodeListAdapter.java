/*
 * Lists share history items grouped by day. Each header carries a check and an expand flag, each
 * row carries a check, and the selection is mirrored into ShareTaskQueue. A tap on a header's
 * select icon adds or removes every item of that day in the queue, while a tap elsewhere on the
 * header flips the expanded flag and calls refresh. A row tap toggles that item through the queue
 * under the item's own type, then recomputes the day's check from all its items. Rows show an
 * image or video thumbnail through Glide, an app's icon drawable, or a generic icon for other item
 * kinds.
 */
package com.solnevik.share.ui.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ShareTaskQueue;
import app.share.item.ApkFileItem;
import app.share.item.DayGroup;
import app.share.item.ImageItem;
import app.share.item.ShareItem;
import app.share.item.VideoItem;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solnevik.share.R;
import com.solnevik.share.util.RoundedCornersTransform;
import com.solnevik.share.util.TimeFormatter;
import com.solnevik.share.widget.IconView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class RecodeListAdapter extends SectionedAdapter<RecodeListAdapter.RecodeBaseHolder, DayGroup, ShareItem> {

    //参数未使用
    public RecodeListAdapter(int mode) {
    }

    /**
     * Every entry gets the same row layout and every section the same header, whatever viewType
     * is.
     */
    @Override
    public RecodeBaseHolder createItemHolder(ViewGroup parent, int viewType) {
        return new RecodeItemHolder(parent);
    }

    @Override
    public RecodeBaseHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new RecodeSectionHolder(parent);
    }

    @Override
    public void bindSection(RecodeBaseHolder holder, DayGroup section) {
        if (holder instanceof RecodeSectionHolder)
            ((RecodeSectionHolder) holder).bind(section);
    }

    /**
     * Rows bind through this three-argument overload because their layout needs no index.
     */
    @Override
    public void bindItem(RecodeBaseHolder holder, DayGroup section, ShareItem entry) {
        if (holder instanceof RecodeItemHolder)
            ((RecodeItemHolder) holder).bind(entry, section);
    }

    public class RecodeBaseHolder extends RecyclerView.ViewHolder {
        public RecodeBaseHolder(ViewGroup parent, @LayoutRes int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
    }

    public class RecodeSectionHolder extends RecodeBaseHolder implements View.OnClickListener {
        TextView timeView = (TextView) itemView.findViewById(R.id.item_time);
        DayGroup section;
        ImageView selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
        ImageView flagView;

        public RecodeSectionHolder(ViewGroup parent) {
            super(parent, R.layout.recode_section_item_layout);
            selectIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
            flagView = (ImageView) itemView.findViewById(R.id.item_flag);
        }

        public void bind(DayGroup section) {
            timeView.setText(TimeFormatter.formatDate(section.time));
            selectIcon.setSelected(section.checked);
            // The section is stored for onClick, the only place it is read.
            this.section = section;
            flagView.setImageResource(section.enabled ? R.mipmap.icon_pic_sjx_sel : R.mipmap.icon_pic_sjx_nor);
        }

        @Override
        public void onClick(View v) {
            if (section == null)
                return;
            // Taps on the select icon reach this listener with v == selectIcon. Taps anywhere else
            // on the header toggle expansion instead.
            if (v == selectIcon) {
                //切换pinned状态
                section.checked = !section.checked;

                //处理子列表内容
                List<ShareItem> items = getSectionItems(section);
                // For a day with no items, checked has still flipped, but nothing is queued and
                // the list is not refreshed.
                if (items != null && !items.isEmpty()) {
                    if (section.checked) {
                        // Whole-day add and remove pass -1 as the type argument, while a single
                        // row tap passes the item's own getType().
                        ShareTaskQueue.getInstance().addEntries(-1, items);
                    } else
                        ShareTaskQueue.getInstance().removeEntries(-1, items);
                    notifyDataSetChanged();
                }
            } else {
                //切换展开状态
                section.enabled = !section.enabled;
                refresh();
            }
        }
    }

    public class RecodeItemHolder extends RecodeBaseHolder implements View.OnClickListener {
        DayGroup section;
        ShareItem item;
        TextView title = (TextView) itemView.findViewById(R.id.recode_title);
        TextView size = (TextView) itemView.findViewById(R.id.recode_size);
        ImageView selectView = (ImageView) itemView.findViewById(R.id.recode_select);
        IconView icon = (IconView) itemView.findViewById(R.id.recode_icon);
        ImageView pic = (ImageView) itemView.findViewById(R.id.recode_pic);

        public RecodeItemHolder(ViewGroup parent) {
            super(parent, R.layout.recode_content_item_layout);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("SimpleDateFormat")
        public void bind(ShareItem item, DayGroup section) {
            // Binding stores item and section for onClick, then shows the name, the time, the
            // check and a picture chosen by the item's class.
            this.item = item;
            title.setText(item.getName());
            // A new formatter is built on each bind, in the device locale, with a 12-hour hour
            // (hh) and an AM/PM marker (aa).
            size.setText(new SimpleDateFormat("yyyy.MM.dd hh:mm aa", Locale.getDefault()).format(item.timestamp));
            selectView.setSelected(item.checked);
            this.section = section;
            // Each branch sets the visibility of both icon and pic, because a recycled row may
            // come from an item of another kind.
            if (item instanceof ImageItem) {
                icon.setVisibility(View.GONE);
                pic.setVisibility(View.VISIBLE);

                // Images and videos use the same request: load from path as a bitmap, center-crop,
                // then round the corners with argument 4.
                BitmapRequestBuilder request = Glide.with(pic.getContext()).load(item.path).asBitmap();
                request.transform(new BitmapTransformation[]{new CenterCrop(pic.getContext()),
                        new RoundedCornersTransform(pic.getContext(),4)});
                request.into(pic);
            } else if (item instanceof ApkFileItem) {
                icon.setVisibility(View.GONE);
                pic.setVisibility(View.VISIBLE);
                // An app shows its icon drawable directly, with no Glide load.
                pic.setImageDrawable(((ApkFileItem) item).icon);
            } else if (item instanceof VideoItem) {
                icon.setVisibility(View.GONE);
                pic.setVisibility(View.VISIBLE);

                BitmapRequestBuilder request = Glide.with(pic.getContext()).load(item.path).asBitmap();
                request.transform(new BitmapTransformation[]{new CenterCrop(pic.getContext()),
                        new RoundedCornersTransform(pic.getContext(),4)});
                request.into(pic);
            } else {
                icon.setVisibility(View.VISIBLE);
                pic.setVisibility(View.GONE);
                // Any other item kind falls back to IconView's generic icon.
                icon.showIcon();
            }
        }

        @Override
        public void onClick(View v) {
            // A tap before the first bind does nothing.
            if (item == null)
                return;
            // The check mark is read back from item.checked after toggleEntry returns, so it shows
            // whatever state the queue call left.
            ShareTaskQueue.getInstance().toggleEntry(item.getType(), item);
            selectView.setSelected(item.checked);
            List<ShareItem> items = getSectionItems(section);
            if (items != null && !items.isEmpty()) {
                boolean allChecked = true;
                for (ShareItem e : items) {
                    if (!e.checked) {
                        allChecked = false;
                        break;
                    }
                }
                // The day selection follows its items, so checked is true only when every item is
                // checked. The list is refreshed on every tap whenever the day has items.
                section.checked = allChecked;
                notifyDataSetChanged();
            }
        }
    }
}
