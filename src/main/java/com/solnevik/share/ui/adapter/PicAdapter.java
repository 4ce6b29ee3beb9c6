/*
 * Shows images grouped by folder: each folder is a header followed by its images in rows of four.
 * The header shows the folder label, a thumbnail of the first image, a flag for its enabled state
 * and a checkbox for all its images. Tapping the checkbox queues or removes the whole folder, and
 * tapping elsewhere on the header flips enabled and calls refresh. Tapping an image toggles it in
 * ShareTaskQueue and keeps the header's checked flag equal to "every image checked". The
 * SectionedAdapter base supplies items by section and index.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.share.R;
import com.solnevik.share.util.RoundedCornersTransform;
import app.share.ShareTaskQueue;
import app.share.item.FolderGroup;
import app.share.item.ImageItem;

import java.util.List;

public class PicAdapter extends SectionedAdapter<PicAdapter.PicLayoutViewHolder, FolderGroup, ImageItem> {


    @Override
    public PicLayoutViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new PicSectionViewHolder(parent);
    }

    @Override
    public PicLayoutViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(parent);
    }

    /**
     * Passes sectionIndex on so the header can fetch its folder's first image.
     */
    @Override
    public void bindSection(PicLayoutViewHolder holder, FolderGroup section, int sectionIndex) {
        if(holder instanceof PicSectionViewHolder){
            ((PicSectionViewHolder)holder).bind(section,sectionIndex);
        }
    }

    /**
     * Binding is done in the overload that carries sectionIndex. This one does nothing.
     */
    @Override
    public void bindSection(PicLayoutViewHolder holder, FolderGroup section) {

    }

    @Override
    public void bindItem(PicLayoutViewHolder holder, FolderGroup section, ImageItem item, int index, int sectionIndex) {
        if(holder instanceof PicViewHolder){
            ((PicViewHolder)holder).bind(item,section,index,sectionIndex);
        }
    }

    /**
     * Binding is done in the overload that carries index and sectionIndex. This one does
     * nothing.
     */
    @Override
    public void bindItem(PicLayoutViewHolder holder, FolderGroup section, ImageItem item) {

    }

    /**
     * Common base for header and image holders. It only inflates the layout it is given.
     */
    public class PicLayoutViewHolder extends RecyclerView.ViewHolder{
        public PicLayoutViewHolder(ViewGroup parent,int layoutResId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutResId,parent,false));
        }
    }

    public class PicSectionViewHolder extends PicLayoutViewHolder implements View.OnClickListener {
        TextView timeView;
        ImageView headIconView;
        FolderGroup section;
        ImageView selectIcon;
        ImageView flagView;
        public PicSectionViewHolder(ViewGroup parent) {
            super(parent, R.layout.pic_file_section_item_layout);
            // The whole header and its select icon both use this listener, and onClick tells them
            // apart by the view passed in.
            itemView.setOnClickListener(this);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            headIconView = (ImageView) itemView.findViewById(R.id.item_head_icon);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            flagView = (ImageView) itemView.findViewById(R.id.item_flag);
            selectIcon.setOnClickListener(this);
        }

        public void bind(FolderGroup section, int sectionIndex) {
            timeView.setText(section.label);
            this.section = section;

            // enabled picks which of the two flag images appears.
            this.flagView.setImageResource(section.enabled ? R.mipmap.icon_pic_sjx_sel :
                    R.mipmap.icon_pic_sjx_nor);

            selectIcon.setSelected(section.checked);
            // getItem with index 0 supplies the header thumbnail.
            ImageItem item = getItem(sectionIndex, 0);

            com.bumptech.glide.BitmapRequestBuilder request = com.bumptech.glide.Glide.with(headIconView.getContext())
                    .load(item.path)
                    .asBitmap();
            // CenterCrop runs before RoundedCornersTransform, so the image is cropped to the
            // view's shape before its corners are rounded with radius 4.
            request.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(headIconView.getContext()),
                    new RoundedCornersTransform(headIconView.getContext(), 4)});
            request.into(headIconView);
        }


        @Override
        public void onClick(View v) {
            if (section == null)
                return;
            // A tap on the select icon changes checked, and a tap anywhere else on the header
            // changes enabled.
            if (v == selectIcon) {
                // Flips checked before the items are read, so an empty folder keeps the new flag
                // without queueing anything or redrawing.
                section.checked = !section.checked;
                List<ImageItem> items = getSectionItems(section);
                if (items == null || items.isEmpty())
                    return;
                if (section.checked) {
                    // Queues all images when checked and removes them all when unchecked. The full
                    // redraw updates each cell's check mark.
                    ShareTaskQueue.getInstance().addEntries(2, items);
                } else {
                    ShareTaskQueue.getInstance().removeEntries(2, items);
                }
                notifyDataSetChanged();
            } else {
                // Only the enabled flag changes here. The list is redrawn through refresh rather
                // than by calling notifyDataSetChanged directly.
                section.enabled = !section.enabled;
                refresh();
            }
        }
    }

    public class PicViewHolder extends PicLayoutViewHolder implements View.OnClickListener{

        ImageView imageView;
        ImageItem item;
        FolderGroup section;
        View imageBgView;
        ImageView selectIcon;
        View marginView;

        public PicViewHolder(ViewGroup parent) {
            super(parent, R.layout.pic_content_item_layout);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            imageBgView = itemView.findViewById(R.id.item_image_bg);
            selectIcon = (ImageView) itemView.findViewById(R.id.item_select);
            marginView =  itemView.findViewById(R.id.item_margin);
        }

        public void bind(ImageItem item, FolderGroup section, int index, int sectionIndex) {
            // Compared by reference. When the same item is bound again, such as after the full
            // redraws caused by check changes, the image load below is skipped and only the checks
            // and margins are updated.
            boolean changed = item != this.item;
            this.item = item;
            this.section = section;
            selectIcon.setSelected(item.checked);
            // The overlay behind the image shows only while the image is checked, matching the
            // select icon.
            imageBgView.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
            // Every cell gets 4dp on the left and right.
            ml.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
            ml.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());

            int imageCount = getSectionItemSize(sectionIndex);
            // Rounds the image count up to whole rows of four: 10 images give 10 / 4 = 2, plus 1
            // for the remainder, so 3 rows.
            int rows = imageCount / 4 + (imageCount % 4 == 0 ? 0 : 1);

            // With 10 images, indices 0-3 are row 0, 4-7 are row 1 and 8-9 are row 2.
            int row = index / 4;

            // A single row (1 to 4 images) gets 12dp above and below. With several rows, the first
            // row gets 12dp on top and 4dp below, the last row gets 4dp on top and 12dp below, and
            // middle rows get 4dp on both sides. In the 10-image case, rows 0, 1 and 2 get 12/4,
            // 4/4 and 4/12.
            if (rows == 1) {
                ml.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
                ml.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
            } else {
                //多行
                if (row == 0) {
                    ml.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
                    ml.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
                } else if (row == rows - 1) {
                    ml.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
                    ml.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, itemView.getContext().getResources().getDisplayMetrics());
                } else {
                    ml.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
                    ml.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, itemView.getContext().getResources().getDisplayMetrics());
                }
            }
            if(changed) {
                com.bumptech.glide.BitmapRequestBuilder request = com.bumptech.glide.Glide.with(imageView.getContext())
                        .load(item.path)
                        .asBitmap();
                request.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(imageView.getContext()),
                        new RoundedCornersTransform(imageView.getContext(), 4)});

                request.into(imageView);
            }

        }

        @Override
        public void onClick(View v) {
            if(item == null)
                return;
            // Passes 2 as the first argument, then reads item.checked back to update the icon and
            // overlay in place without a redraw.
            ShareTaskQueue.getInstance().toggleEntry(2, item);
            selectIcon.setSelected(item.checked);
            imageBgView.setVisibility(item.checked ? View.VISIBLE : View.GONE);

            List<ImageItem> items = getSectionItems(section);
            if(items == null || items.isEmpty())
                return;
            // Redraws only when the all-checked state of the folder changes. For example, checking
            // the last unchecked image of a 5-image folder sets checked and refreshes the header
            // icon.
            boolean wasChecked = section.checked;
            boolean checked = true;
            for(ImageItem item  : items){
                if(!item.checked){
                    checked = false;
                    break;
                }
            }
            if(wasChecked == checked){
               return;
            }
            section.checked = checked;
            notifyDataSetChanged();

        }
    }
}
