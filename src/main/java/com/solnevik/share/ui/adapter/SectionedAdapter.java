/*
 * Flattens an ordered list of sections, plus a map from each section to its items, into one
 * RecyclerView list. Each section takes a header row, followed by its item rows only when it is
 * enabled. setData copies the inputs, recomputes section states and calls refresh, which rebuilds
 * the position index and notifies the view. Positions are resolved through tables built by
 * rebuildIndex, so any change to sections, lists or enabled flags must be followed by refresh
 * before positions are read. Subclasses create and bind the holders, and view type 0 is reserved
 * for headers.
 */
package com.solnevik.share.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import app.share.item.ShareItem;
import app.share.item.ToggleState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组的Adapter
 */
public abstract class SectionedAdapter<T extends RecyclerView.ViewHolder, S extends ToggleState, D extends ShareItem> extends RecyclerView.Adapter<T> {

    /**
     * Keys are the section objects themselves, so lookups rely on S's equals and hashCode.
     */
    protected Map<S, List<D>> items = new HashMap<>();
    protected List<S> sections = new ArrayList<>();

    private int itemCount = 0;
    /**
     * sectionStarts maps a section index to its header position. itemSection maps every position,
     * headers included, to its section index.
     */
    private SparseIntArray sectionStarts = new SparseIntArray();
    private SparseIntArray itemSection = new SparseIntArray();

    private void rebuildIndex() {
        itemCount = 0;
        sectionStarts.clear();
        itemSection.clear();

        if (itemCount > 0) return;
        if (items.isEmpty() || sections.isEmpty()) return;

        // 每个Section先占一个标题位置，后面跟着它展开的元素
        for (int i = 0; i < sections.size(); i++) {
            // Example: sections with 2 items, 3 items (not enabled) and 1 item give header
            // positions 0, 3 and 4 and itemCount 6. Positions 0 to 2 map to section 0, position 3
            // to section 1, and 4 and 5 to section 2.
            sectionStarts.put(i, itemCount);
            itemCount++;
            itemCount += getSectionItemSize(i);
            for (int j = sectionStarts.get(i); j < itemCount; j++) {
                itemSection.put(j, i);
            }
        }
    }

    public void setData(List<S> sections, Map<S, List<D>> items) {
        this.items.clear();
        this.sections.clear();
        // Null inputs leave the adapter empty. putAll copies the map entries, but the item lists
        // themselves stay shared with the caller.
        if (sections != null) this.sections.addAll(sections);
        if (items != null) this.items.putAll(items);

        updateSectionStates();
        refresh();
    }

    public int getSectionItemCount(S section) {
        // Counts the whole list even when the section is not enabled, unlike getSectionItemSize.
        return items.get(section).size();
    }

    public List<S> getSections() {
        return sections;
    }

    public void refresh() {
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * checked ends true only when every item is checked, and also for an empty list. Sections
     * without a list keep their previous value.
     */
    public void updateSectionStates() {
        if (sections == null || sections.isEmpty()) return;

        for (S section : sections) {
            List<D> list = items.get(section);
            if (list == null) continue;

            section.checked = true;
            for (D item : list) {
                if (!item.checked) {
                    section.checked = false;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    public int getSectionStart(int sectionIndex) {
        return sectionStarts.get(sectionIndex);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int sec = getSectionForPosition(position);
        // Header rows take type 0, so item types are shifted up by one and onCreateViewHolder
        // shifts them back.
        if (getSectionStart(sec) == position) {
            return 0;
        } else {
            return 1 + getSectionHeaderType(position);
        }
    }

    public int getItemIndexInSection(int position) {
        int sec = getSectionForPosition(position);
        // Subtracts the header slot: with a header at 4, position 5 is index 0. A header row
        // itself gives -1.
        return position - getSectionStart(sec) - 1;
    }

    /**
     * 获取当前Section的元素个数
     */
    public int getSectionItemSize(int section) {
        return sections.get(section).enabled ? items.get(sections.get(section)).size() : 0;
    }

    /**
     * 获取Position对应的Section
     */
    public int getSectionForPosition(int position) {
        // SparseIntArray returns 0 for a missing key, so positions outside the index map to
        // section 0.
        return itemSection.get(position);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createSectionHolder(parent, viewType);
        } else {
            return createItemHolder(parent, viewType - 1);
        }
    }

    /**
     * 创建一个Item
     */
    public abstract T createItemHolder(ViewGroup parent, int viewType);

    /**
     * 创建一个分组类型
     */
    public abstract T createSectionHolder(ViewGroup parent, int viewType);

    /**
     * 获取实际的Item
     */
    public D getItem(int section, int itemIndex) {
        try {
            // Any lookup failure, such as the -1 index of a header row, yields null.
            return items.get(sections.get(section)).get(itemIndex);
        } catch (Exception e) {
            return null;
        }
    }

    public S getSection(int position) {
        return sections.get(getSectionForPosition(position));
    }

    /**
     * 获取Section内元素的类型
     */
    public int getSectionHeaderType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        int sectionIndex = getSectionForPosition(position);
        int itemPos = getItemIndexInSection(position);
        if (getItemViewType(position) == 0) {
            bindSection(holder, sections.get(sectionIndex), sectionIndex);
        } else {
            bindItem(holder, sections.get(sectionIndex), getItem(sectionIndex, itemPos), itemPos, sectionIndex);
        }
    }

    /**
     * These hooks with indexes drop the indexes by default and call the abstract short forms,
     * which subclasses override instead.
     */
    public void bindSection(T holder, S s, int sectionIndex) {
        bindSection(holder, s);
    }

    public void bindItem(T holder, S s, D d, int itemIndex, int sectionIndex) {
        bindItem(holder, s, d);
    }

    public abstract void bindSection(T holder, S s);

    public abstract void bindItem(T holder, S s, D d);

    public List<D> getSectionItems(S section) {
        return items.get(section);
    }
}
