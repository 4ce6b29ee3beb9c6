/*
 * Lists music tracks under section headers, and each header has a checkbox for all of its tracks.
 * The SectionedAdapter base supplies each section's tracks through getSectionItems; this class
 * only builds the two holder kinds and binds them. A header tap adds or removes every track of its
 * section in ShareTaskQueue. A track tap toggles that track and recomputes the header's checked
 * flag. Both taps then redraw the whole list so headers and tracks agree.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.share.R;
import com.solnevik.share.util.FileSizeUtil;
import app.share.ShareTaskQueue;
import app.share.item.TextItem;
import app.share.item.ToggleOption;

import java.util.List;

public class MusicAdapter extends
        SectionedAdapter<MusicAdapter.MusicLayoutViewHolder, ToggleOption, TextItem> {

    @Override
    public MusicLayoutViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new MusicSectionViewHolder(parent);
    }

    @Override
    public MusicLayoutViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(parent);
    }

    @Override
    public void bindSection(MusicLayoutViewHolder holder, ToggleOption section) {
        // Header and track holders share the base MusicLayoutViewHolder, so the instanceof check
        // picks the matching bind.
        if(holder instanceof MusicSectionViewHolder){
            ((MusicSectionViewHolder)holder).bind(section);
        }
    }

    @Override
    public void bindItem(MusicLayoutViewHolder holder, ToggleOption section, TextItem item) {
        if(holder instanceof MusicViewHolder){
            ((MusicViewHolder)holder).bind(item,section);
        }
    }

    /**
     * Common base that lets the adapter use one holder type for headers and tracks. It only
     * inflates the layout it is given.
     */
    public class MusicLayoutViewHolder extends RecyclerView.ViewHolder{
        public MusicLayoutViewHolder(ViewGroup parent,int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
        }
    }

    public class MusicSectionViewHolder extends MusicLayoutViewHolder implements View.OnClickListener {
        TextView keyView;
        ToggleOption section;
        ImageView selectIcon;

        public MusicSectionViewHolder(ViewGroup parent) {
            super(parent,R.layout.music_section_item_layout);

            keyView = (TextView) itemView.findViewById(R.id.item_key);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            selectIcon.setOnClickListener(this);
        }

        public void bind(ToggleOption section) {
            keyView.setText(section.label);
            this.section = section;
            selectIcon.setSelected(section.checked);
        }

        @Override
        public void onClick(View v) {
            // Flips checked before looking at the items, so an empty section keeps the new flag
            // even though nothing is queued or redrawn.
            section.checked = !section.checked;
            List<TextItem> items = getSectionItems(section);
            if(items == null || items.isEmpty())
                return;
            if(section.checked){
                // Adds or removes the whole section in one call, passing 3 as the first argument,
                // then redraws so every track's icon matches.
                ShareTaskQueue.getInstance().addEntries(3,items);
            }else {
                ShareTaskQueue.getInstance().removeEntries(3,items);
            }
            notifyDataSetChanged();
        }
    }
    public class MusicViewHolder  extends MusicLayoutViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView artistView;
        ImageView selectIcon;
        TextItem item;
        ToggleOption section;
        TextView sizeView;
        public MusicViewHolder(ViewGroup parent) {
            super(parent,R.layout.music_content_item_layout);
            titleView = (TextView)itemView.findViewById(R.id.music_title);
            artistView = (TextView)itemView.findViewById(R.id.music_artist);
            sizeView = (TextView)itemView.findViewById(R.id.music_size);
            selectIcon = (ImageView) itemView.findViewById(R.id.music_select);
            itemView.setOnClickListener(this);
        }

        public void bind(TextItem item,ToggleOption section) {
            this.item = item;
            this.section = section;
            // Falls back to the file name when the title is null or empty.
            titleView.setText(!TextUtils.isEmpty(item.title) ? item.title : item.fileName);
            sizeView.setText(FileSizeUtil.formatSize(item.size));
            // Builds "subtitle-extra" when both are present, either one alone when only that one
            // is present, and an empty line otherwise. For example, subtitle "A" and extra "B"
            // give "A-B".
            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(item.subtitle)){
                sb.append(item.subtitle);
                if(!TextUtils.isEmpty(item.extra)){
                    sb.append("-");
                    sb.append(item.extra);
                }
            }else if(!TextUtils.isEmpty(item.extra)){
                sb.append(item.extra);
            }
            artistView.setText(sb.toString());
            selectIcon.setSelected(item.checked);
        }



        @Override
        public void onClick(View v) {
            if(item == null)
                return;
            // Reads item.checked back after the toggle so the icon shows the state the queue left.
            ShareTaskQueue.getInstance().toggleEntry(3,item);
            selectIcon.setSelected(item.checked);
            List<TextItem> items = getSectionItems(section);
            if(items == null || items.isEmpty())
                return;
            // The header stays checked only while every track in the section is checked. One
            // unchecked track clears it. The full redraw refreshes the header icon.
            boolean checked = true;
            for(TextItem item  : items){
                if(!item.checked){
                    checked = false;
                    break;
                }
            }
            section.checked = checked;
            notifyDataSetChanged();
        }
    }
}
