/*
 * Keeps the chain of folders from the storage root down to the folder being shown, and draws it as
 * a row of tab-like crumbs. setPath rebuilds the chain, and getParentFile reads the entry above
 * the last one. A tap on a crumb hands its folder back to the owning FileFragment through
 * showDirectory and logs an analytics event.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevik.share.R;
import com.solnevik.share.ui.fragment.FileFragment;
import com.solnevik.share.util.Analytics;
import app.loader.FileLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBreadcrumbAdapter extends RecyclerView.Adapter<FileBreadcrumbAdapter.BreadcrumbViewHolder> {

    private FileFragment parentView;
    private List<File> items = new ArrayList<>();

    public FileBreadcrumbAdapter(FileFragment parent) {
        this.parentView = parent;
        // Starts with just the storage root, so the bar shows one crumb before any setPath call.
        items.add(new File(FileLoader.storageRoot));
    }

    public File getParentFile() {
        // The second-to-last entry is the parent of the shown folder. With one entry or none there
        // is no parent, and null is returned.
        return items.size() <= 1 ? null : items.get(items.size() - 2);
    }

    public void setPath(String path) {
        items.clear();
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            // Walks upward, prepending each folder, until the absolute path equals storageRoot
            // exactly, so path must be the root or lie under it. For root + "/a/b" the list
            // becomes root, root/a, root/a/b. A null or empty path leaves the list empty.
            while (!f.getAbsolutePath().equals(FileLoader.storageRoot)) {
                items.add(0, f);
                f = f.getParentFile();
            }
            items.add(0, new File(FileLoader.storageRoot));
        }
        notifyDataSetChanged();
    }

    @Override
    public BreadcrumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BreadcrumbViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(BreadcrumbViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BreadcrumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        File file;
        TextView nameView;
        View rootView;

        public BreadcrumbViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_head_item_layout, parent, false));
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            nameView.setOnClickListener(this);
            rootView = itemView.findViewById(R.id.item_root_view);
        }

        public void bind(File file, int position) {
            this.file = file;
            if(file.getAbsolutePath().equals(FileLoader.storageRoot)){
                nameView.setText("List");
            }else {
                nameView.setText(file.getName());
            }
            ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            // Every crumb after the first is pulled 2dp to the left so neighbouring backgrounds
            // overlap.
            ml.leftMargin = position == 0 ? 0 : (int) -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getContext().getResources().getDisplayMetrics());
            rootView.setBackgroundResource(position == 0 ? R.mipmap.icon_biaoqian_nor : (position == getItemCount() - 1 ? R.mipmap.icon_biaoqian_sel : R.mipmap.icon_biaoqian_zhongjian));
            // 0xFF1865FF marks only the last crumb, and only when it isn't the first one. All
            // other crumbs use 0xFF8A98BD.
            nameView.setTextColor(position == getItemCount() - 1 && position != 0 ? 0xFF1865FF : 0xFF8A98BD);
        }

        @Override
        public void onClick(View v) {
            FileBreadcrumbAdapter.this.parentView.showDirectory(file);
            Analytics.onEvent("tab.files.list.CK", null);
        }
    }

}
