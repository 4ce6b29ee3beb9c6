/*
 * Shows APK files in the same four-per-row layout as the installed-app list, with the size and
 * version as the description. setItems copies the given list and redraws. A tap toggles the bound
 * file in ShareTaskQueue, passing 1 like the installed-app list, and copies its checked flag onto
 * the row and its select icon.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.share.R;
import com.solnevik.share.util.FileSizeUtil;
import app.share.ShareTaskQueue;
import app.share.item.ApkFileItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleAppListAdapter extends RecyclerView.Adapter<SimpleAppListAdapter.SimpleAppViewHolder> {
    /**
     * Adapter-owned list that setItems clears and refills. A null argument just leaves it empty.
     */
    private List<ApkFileItem> items = new ArrayList<>();

    public void setItems(List<ApkFileItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public SimpleAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleAppViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(SimpleAppViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class SimpleAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        TextView descView;
        View rightDivView;
        ApkFileItem item;
        View selectIconView;
        View dividerView;

        public SimpleAppViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item_layout, parent, false));

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            itemView.findViewById(R.id.bottom_divider);
            rightDivView = itemView.findViewById(R.id.right_divider);
            dividerView = itemView.findViewById(R.id.top_divider);
            selectIconView = itemView.findViewById(R.id.select_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(ApkFileItem item, int position) {
            this.item = item;
            // Positions 0 to 3 show the top divider. Positions 3, 7, 11 and so on, the last of
            // each four, hide the right divider.
            this.dividerView.setVisibility(position < 4 ? View.VISIBLE : View.GONE);
            this.rightDivView.setVisibility(position % 4 == 3 ? View.GONE : View.VISIBLE);

            iconView.setImageDrawable(item.icon);
            nameView.setText(item.appName);
            // Shows the formatted size, then "/V", then version. A null version is
            // appended as the text "null".
            descView.setText(FileSizeUtil.formatSize(item.size)  + "/V" + item.version);
            // Both the icon and the whole row take the checked flag, so a recycled row never keeps
            // the look of its previous item.
            selectIconView.setSelected(item.checked);
            itemView.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // Reads item.checked back after the toggle so both views show the state the queue left
            // on the item.
            ShareTaskQueue.getInstance().toggleEntry(1, item);
            selectIconView.setSelected(item.checked);
            itemView.setSelected(item.checked);
        }
    }
}
