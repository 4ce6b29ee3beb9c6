/*
 * Lists the entries of one folder, and for files shows a size and a badge of up to three extension
 * letters, or an icon. A tap on the row opens a folder through the owning FileFragment, or adds or
 * removes a file through ShareTaskQueue. The separate select control toggles any entry and is
 * visible only while a filter keyword is set. The keyword is read at bind time, so it only affects
 * rows bound after setFilterKeyword.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevik.share.R;
import com.solnevik.share.ui.fragment.FileFragment;
import com.solnevik.share.util.FileSizeUtil;
import com.solnevik.share.widget.IconView;
import app.share.ShareTaskQueue;
import app.loader.FileLoader;
import app.share.item.CheckableItem;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private FileFragment listener;
    private List<CheckableItem> items = new ArrayList<>();
    private String filterKeyword;

    public FileListAdapter(FileFragment listener) {
        this.listener = listener;
    }

    public void setItems(List<CheckableItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(parent);
    }

    public void setFilterKeyword(String keyword) {
        // A keyword that equals storageRoot, ignoring case, counts as no filter, which hides the
        // select control.
        if (!TextUtils.isEmpty(keyword) && keyword.equalsIgnoreCase(FileLoader.storageRoot)) {
            keyword = null;
        }
        this.filterKeyword = keyword;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView descView;
        View selectView;
        IconView iconView;
        CheckableItem item;

        public FileViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false));
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            iconView = (IconView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
            selectView = itemView.findViewById(R.id.item_select);
            selectView.setOnClickListener(this);
        }


        public void bind(CheckableItem item) {
            this.item = item;
            this.nameView.setText(item.fileName);
            if (item.isFile) {
                descView.setText(FileSizeUtil.formatSize(item.size));
                try {
                    // Takes at most three characters after the last dot and upper-cases them:
                    // "report.pdf" gives "PDF", "a.tar.gz" gives "GZ", "photo.jpeg" gives "JPE".
                    if (item.fileName.contains(".")) {
                        String ext = item.fileName.substring(item.fileName.lastIndexOf(".") + 1);
                        ext = ext.substring(0, Math.min(3, ext.length()));
                        iconView.showText(ext.toUpperCase());
                    } else {
                        iconView.showIcon();
                    }
                } catch (Exception e) {
                }
            } else {
                descView.setText("");
                iconView.showIcon();
            }
            // The select control is hidden whenever filterKeyword is null or empty.
            selectView.setVisibility(TextUtils.isEmpty(filterKeyword) ? View.GONE : View.VISIBLE);
            selectView.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // The row and the select control share this listener, so the clicked view decides the
            // action.
            if (selectView == v) {
                ShareTaskQueue.getInstance().toggleEntry(0, item);
                selectView.setSelected(item.checked);
            } else {
                // A checked entry is removed on a row tap whether it is a folder or a file. An
                // unchecked folder is opened rather than queued.
                if(item.checked) {
                    ShareTaskQueue.getInstance().removeEntry(0, item);
                    selectView.setSelected(item.checked);
                } else if (item.isFile) {
                    ShareTaskQueue.getInstance().toggleEntry(0, item);
                    selectView.setSelected(item.checked);
                }else {
                    listener.onEntrySelected(item);
                }

            }
        }
    }

}
