/*
 * Shows installed apps in a list whose positions are treated as rows of four, and lets a tap add
 * or remove the app through the shared ShareTaskQueue. setItems copies the caller's list into the
 * adapter's own list and redraws everything. Each holder keeps the item it was last bound to, so a
 * click acts on that item and then copies its checked flag onto the row and the select icon.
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
import app.share.item.InstalledAppItem;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Adapter-owned list that setItems clears and refills, so later structural changes to the
     * caller's list don't show until setItems runs again.
     */
    private List<InstalledAppItem> items = new ArrayList<>();

    public void setItems(List<InstalledAppItem> list) {
        items.clear();
        // A null list leaves the adapter empty rather than failing.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        TextView descView;
        View rightDivView;

        InstalledAppItem item;
        View selectIconView;
        View dividerView;

        public AppViewHolder(ViewGroup parent) {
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

        public void bind(InstalledAppItem item, int position) {
            this.item = item;
            // Only positions 0 to 3, the first row of four, show the top divider. position % 4 ==
            // 3 (3, 7, 11 and so on) hides the right divider on the last cell of each row.
            this.dividerView.setVisibility(position < 4 ? View.VISIBLE : View.GONE);
            this.rightDivView.setVisibility(position % 4 == 3 ? View.GONE : View.VISIBLE);
            itemView.setSelected(item.checked);
            iconView.setImageDrawable(item.icon);
            nameView.setText(item.appName);
            descView.setText(FileSizeUtil.formatSize(item.size));
            selectIconView.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // Passes 1 as the first argument, then reads item.checked back so both views show
            // whatever state the queue left on the item.
            ShareTaskQueue.getInstance().toggleEntry(1, item);
            selectIconView.setSelected(item.checked);
            itemView.setSelected(item.checked);
        }
    }
}
