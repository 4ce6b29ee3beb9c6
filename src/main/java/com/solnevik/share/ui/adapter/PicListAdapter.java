/*
 * Lists images under date headers and keeps their selection in the checked flags of DateGroup and
 * ImageItem, mirrored into ShareTaskQueue. The adapter makes one header holder per section and one
 * cell holder per image, and passes each bind to its holder after checking the holder's type. The
 * holders are non-static inner classes, so their click handlers can call the adapter's
 * getSectionItems, refresh and notifyDataSetChanged. A header tap either selects or clears the
 * whole group, or flips its expanded flag. An image tap toggles that image and then brings the
 * header's check back in line with its images, and each cell's margins are chosen from its
 * position so images sit in rows of three.
 */
package com.solnevik.share.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ShareTaskQueue;
import app.share.item.DateGroup;
import app.share.item.ImageItem;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solnevik.share.R;
import com.solnevik.share.util.RoundedCornersTransform;
import com.solnevik.share.util.TimeFormatter;

import java.util.List;

public class PicListAdapter extends SectionedAdapter<PicListAdapter.PicBaseHolder, DateGroup, ImageItem> {

    /**
     * viewType is ignored here: every entry gets a PicItemHolder and every section a
     * PicSectionHolder.
     */
    @Override
    public PicBaseHolder createItemHolder(ViewGroup parent, int viewType) {
        return new PicItemHolder(parent);
    }

    @Override
    public PicBaseHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new PicSectionHolder(parent);
    }

    @Override
    public void bindSection(PicBaseHolder holder, DateGroup section) {
        // The instanceof check turns a holder of the other kind into a no-op instead of a
        // ClassCastException.
        if (holder instanceof PicSectionHolder)
        {
            ((PicSectionHolder) holder).bind(section);
        }
    }

    /**
     * This is the overload that binds cells here, because it carries the entry's index within its
     * section and the section's index, which the margin rules in bind need.
     */
    @Override
    public void bindItem(PicBaseHolder holder, DateGroup section, ImageItem entry, int indInSection, int sectionIndex) {
        if (holder instanceof PicItemHolder)
        {
            ((PicItemHolder) holder).bind(entry, section,indInSection,sectionIndex);
        }
    }

    /**
     * Left empty because this adapter binds items through the five-argument bindItem, which also passes the
     * positions the grid margins need.
     */
    @Override
    public void bindItem(PicBaseHolder holder, DateGroup section, ImageItem entry) {

    }


    public class PicBaseHolder extends RecyclerView.ViewHolder {
        public PicBaseHolder(ViewGroup parent, @LayoutRes int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
    }

    public class PicSectionHolder extends PicBaseHolder implements View.OnClickListener {
        /**
         * These lookups run as field initializers, which execute after the super constructor has
         * inflated itemView, so itemView is already set.
         */
        TextView timeView = (TextView) itemView.findViewById(R.id.item_time);
        DateGroup group;
        ImageView selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
        ImageView flagView;

        public PicSectionHolder(ViewGroup parent) {
            super(parent, R.layout.pic_section_item_layout);
            selectIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
            flagView = (ImageView) itemView.findViewById(R.id.item_flag);
        }

        public void bind(DateGroup section) {
            timeView.setText(TimeFormatter.formatDate(section.time));
            // The group is kept so that onClick acts on whichever section this holder was last
            // bound to.
            group = section;
            selectIcon.setSelected(section.checked);
            flagView.setImageResource(section.enabled ? R.mipmap.icon_pic_sjx_sel : R.mipmap.icon_pic_sjx_nor);
        }

        @Override
        public void onClick(View v) {
            // A click before the first bind has no group to act on.
            if (group == null)
                return;
            // The select icon has its own listener, so taps on it arrive with v == selectIcon.
            // Taps anywhere else on the header toggle expansion instead.
            if (v == selectIcon) {
                //切换checked状态
                group.checked = !group.checked;

                //处理子列表内容
                List<ImageItem> items = getSectionItems(group);
                // For a group with no images, checked still flips, but nothing is queued and the
                // list is not refreshed.
                if (items != null && !items.isEmpty()) {
                    if (group.checked)
                    {
                        // All images of the group are added or removed in one queue call, with the
                        // same first argument 2 that the single-image toggle in PicItemHolder
                        // uses.
                        ShareTaskQueue.getInstance().addEntries(2,items);
                    }
                    else
                        ShareTaskQueue.getInstance().removeEntries(2,items);
                    // A full data-set refresh rebinds every cell of the group as well as this
                    // header, not just the row that was tapped.
                    notifyDataSetChanged();
                }
            } else {
                //切换展开状态
                group.enabled = !group.enabled;
                refresh();
            }
        }
    }

    public class PicItemHolder extends PicBaseHolder implements View.OnClickListener {
        ImageItem item;
        DateGroup group;
        ImageView image = (ImageView) itemView.findViewById(R.id.item_image);
        View imageBg;
        ImageView selectView;
        View marginView;
        public PicItemHolder(ViewGroup parent) {
            super(parent, R.layout.pic_content_item_layout);
            itemView.setOnClickListener(this);
            imageBg = itemView.findViewById(R.id.item_image_bg);
            selectView = (ImageView)itemView.findViewById(R.id.item_select);
            marginView = itemView.findViewById(R.id.item_margin);
        }

        /**
         * Binding stores item and group for onClick, shows the selection, starts the thumbnail
         * load and then sets the cell's margins from its position.
         */
        public void bind(ImageItem item, DateGroup group, int indexInSection,int sectionIndex) {
            this.item = item;
            this.group = group;
            selectView.setSelected(item.checked);
            // imageBg is visible only while the image is checked. onClick repeats these two lines
            // after a toggle so the cell updates without a rebind.
            imageBg.setVisibility(item.checked?View.VISIBLE:View.GONE);

            // A Glide request starts on every bind. Glide ties it to the ImageView, so a recycled
            // cell drops the load it made for its previous image.
            BitmapRequestBuilder request = Glide.with(image.getContext()).load(item.path).asBitmap();
            // The transforms run in array order, so the bitmap is center-cropped first and the
            // rounded-corner step (argument 4) then works on the cropped result.
            request.transform(new BitmapTransformation[]{new CenterCrop(image.getContext()),
                    new RoundedCornersTransform(image.getContext(),4)});
            request.into(image);
            //判断是第几列
            ViewGroup.MarginLayoutParams margin = ((ViewGroup.MarginLayoutParams)marginView.getLayoutParams());
            // The column comes from the index within the section, not the adapter position, so
            // each section starts a fresh row. For example, index 4 gives column 1, which gets 8dp
            // on both sides. Column 0 gets 16dp on the left only, and column 2 gets 16dp on the
            // right only.
            int column = indexInSection%3;
            if (column==0)
            {
                // applyDimension converts dp to pixels using the screen density, and the cast
                // drops any fraction. For example, 16dp at density 2.0 gives 32px.
                margin.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        itemView.getContext().getResources().getDisplayMetrics());
                margin.rightMargin = 0;
            }
            else if (column==1)
            {
                margin.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        itemView.getContext().getResources().getDisplayMetrics());
                margin.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        itemView.getContext().getResources().getDisplayMetrics());
            }
            else {
                margin.leftMargin = 0;
                margin.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        itemView.getContext().getResources().getDisplayMetrics());
            }
            //判断是第几行
            int size = getSectionItemSize(sectionIndex);
            // rowCount is the ceiling of size/3. With 7 images, 7/3 = 2, plus 1 for the remainder,
            // gives 3 rows, and index 6 falls in row 2, the last one.
            int rowCount = size/3 + ((size%3!=0)?1 : 0);
            int row = indexInSection/3;
            // A single-row section gets 12dp above and below. Otherwise the first row gets 12dp on
            // top and 4dp below, the last row 4dp on top and 12dp below, and middle rows 4dp on
            // both, so rows inside a section are 8dp apart.
            if (rowCount==1)
            {
                margin.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        itemView.getContext().getResources().getDisplayMetrics());
                margin.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        itemView.getContext().getResources().getDisplayMetrics());
            }
            else if (row==0)
            {
                margin.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        itemView.getContext().getResources().getDisplayMetrics());
                margin.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        itemView.getContext().getResources().getDisplayMetrics());
            }
            else if (row==rowCount-1)
            {
                margin.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        itemView.getContext().getResources().getDisplayMetrics());
                margin.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        itemView.getContext().getResources().getDisplayMetrics());
            }
            else {
                margin.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        itemView.getContext().getResources().getDisplayMetrics());
                margin.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        itemView.getContext().getResources().getDisplayMetrics());
            }
        }

        @Override
        public void onClick(View v) {
            // A tap before the first bind does nothing.
            if (item == null)
                return;
            // The check mark and background are read from item.checked after toggleEntry returns,
            // so they show whatever state the queue call left on the item.
            ShareTaskQueue.getInstance().toggleEntry(2,item);
            selectView.setSelected(item.checked);
            imageBg.setVisibility(item.checked?View.VISIBLE:View.GONE);
            // The header flag is recomputed from the items of the group stored at bind.
            List<ImageItem> items = getSectionItems(group);
            if (items != null && !items.isEmpty()) {
                // The header selection follows the images: all checked checks the header, and any
                // unchecked image unchecks it. The list is refreshed only when that flag
                // actually changes.
                boolean allChecked = true;
                boolean wasChecked = group.checked;
                for (ImageItem e : items)
                {
                    if (!e.checked) {
                        allChecked = false;
                        break;
                    }
                }
                if (allChecked != wasChecked)
                {
                    group.checked = allChecked;
                    notifyDataSetChanged();
                }
            }
        }
    }
}
