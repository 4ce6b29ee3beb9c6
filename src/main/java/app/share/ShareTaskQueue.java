/*
 * Holds the user's current selection of items to share, grouped by an integer type key, in a
 * single lazily created instance. Each int key maps to one ChannelGroup, made on demand by
 * getOrCreateGroup, and each ChannelGroup maps to a list of ShareItem. An item's checked flag is
 * set when it is added and cleared when it is removed, and toggleEntry relies on that flag to
 * choose the action. Mutating methods notify registered QueueListeners. containsEntry and
 * removeEntry may create an empty group, which countEntries and listGroups treat as absent.
 */
package app.share;

import app.share.item.CheckableItem;
import app.share.item.ChannelGroup;
import app.share.item.ShareItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareTaskQueue {
    /**
     * Static flags shared with other code; this class neither reads nor sets them.
     */
    public static boolean homeStale;
    public static double totalSize;
    public static boolean receivedRecordsStale;
    public static boolean sentRecordsStale;
    /**
     * A LinkedHashMap, so iteration follows the order in which groups first received entries.
     */
    private Map<ChannelGroup, List<ShareItem>> entriesByGroup = new LinkedHashMap<>();
    private Map<Integer, ChannelGroup> groupsByKey = new LinkedHashMap<>();
    private List<QueueListener> listeners = new ArrayList<>();

    private ShareTaskQueue() {
    }

    private static ShareTaskQueue instance;

    public static ShareTaskQueue getInstance() {
        if (null == instance) instance = new ShareTaskQueue();
        return instance;
    }

    private void notifyListeners() {
        if (listeners.isEmpty()) return;
        for (QueueListener listener : listeners) {
            listener.onQueueChanged();
        }
    }

    public int countEntries(int group) {
        ChannelGroup channelGroup = groupsByKey.get(group);
        if (null == channelGroup) return 0;
        List<ShareItem> groupEntries = entriesByGroup.get(channelGroup);
        // Returns zero both when the key has no group yet and when its list is missing or empty.
        return null == groupEntries || groupEntries.isEmpty() ? 0 : groupEntries.size();
    }

    public void toggleEntry(int group, ShareItem entry) {
        // The choice follows the item's checked flag, not whether the list actually holds the
        // item.
        if (entry.checked) {
            removeEntry(group, entry);
        } else {
            addEntry(group, entry);
        }
    }

    public void removeEntry(int group, ShareItem item) {
        item.checked = false;
        // Going through getOrCreateGroup may register an empty group for an unknown key. When that
        // group has no list, the method returns without notifying.
        ChannelGroup channelGroup = getOrCreateGroup(group);
        List<ShareItem> groupEntries = entriesByGroup.get(channelGroup);
        if (null == groupEntries || groupEntries.isEmpty()) return;
        // Removal uses ShareItem equality. Listeners are notified even if no equal item was in the
        // list.
        groupEntries.remove(item);
        notifyListeners();
    }


    public Map<ChannelGroup, List<ShareItem>> snapshotEntries() {
        // Returns a HashMap of copied lists. Callers can change these lists without touching the
        // queue, but the items are shared and group order is not kept.
        Map<ChannelGroup, List<ShareItem>> ans = new HashMap<>();
        for (ChannelGroup group : entriesByGroup.keySet()) {
            List<ShareItem> entries = entriesByGroup.get(group);
            if (entries == null || entries.isEmpty()) continue;
            List<ShareItem> dup = new ArrayList<>();
            dup.addAll(entries);
            ans.put(group, dup);
        }
        return ans;
    }

    public void clearGroups() {
        if (entriesByGroup == null || entriesByGroup.isEmpty()) return;
        Set<ChannelGroup> groups = entriesByGroup.keySet();
        if (groups.isEmpty()) return;
        for (ChannelGroup group : groups) {
            List<ShareItem> entries = entriesByGroup.get(group);
            if (entries != null && !entries.isEmpty()) {
                for (ShareItem entry : entries) {
                    entry.checked = false;
                }
                entries.clear();
            }
        }
        // Unlike clearAll, this also forgets the key-to-group mapping and notifies listeners.
        groupsByKey.clear();
        entriesByGroup.clear();
        notifyListeners();
    }

    private ChannelGroup getOrCreateGroup(int group) {
        ChannelGroup ans = groupsByKey.get(group);
        if (null == ans) {
            ans = new ChannelGroup();
            ans.setType(group);
            groupsByKey.put(group, ans);
        }
        return ans;
    }

    public void addEntry(int group, ShareItem entry) {
        entry.checked = true;
        // The second getOrCreateGroup call below returns this same group, because the first call
        // stored it.
        List<ShareItem> groupEntries = entriesByGroup.get(getOrCreateGroup(group));
        if (groupEntries == null) {
            groupEntries = new ArrayList<>();
            entriesByGroup.put(getOrCreateGroup(group), groupEntries);
        }
        // A duplicate is ignored without notifying, but its checked flag has already been set.
        if (groupEntries.contains(entry)) return;
        groupEntries.add(entry);
        notifyListeners();
    }

    public int countAll() {
        Set<ChannelGroup> groupSet = entriesByGroup.keySet();
        int count = 0;
        if (null == groupSet || groupSet.isEmpty()) return count;
        for (ChannelGroup group : groupSet) {
            // Groups with no list are skipped; empty lists add zero.
            if (entriesByGroup.get(group) == null) continue;
            count += entriesByGroup.get(group).size();
        }
        return count;
    }

    public List<ChannelGroup> listGroups() {
        List<ChannelGroup> ans = new ArrayList<>();
        Collection<ChannelGroup> values = groupsByKey.values();
        // Walks groupsByKey, so the result follows key registration order and leaves out groups
        // with no entries.
        for (ChannelGroup group : values) {
            if (group == null) continue;
            List<ShareItem> items = entriesByGroup.get(group);
            if (null == items || items.isEmpty()) continue;
            ans.add(group);
        }
        return ans;
    }

    public <T extends ShareItem> void addEntries(int group, List<T> entries) {
        if (entries == null || entries.isEmpty()) return;
        // -1: each entry goes to the group of its own type
        if (group == -1) {
            for (T entry : entries) {
                addEntry(entry.getType(), entry);
            }
            // Each addEntry call has already notified, so listeners hear once per item plus this
            // one extra time.
            notifyListeners();
        } else {
            List<ShareItem> groupEntries = entriesByGroup.get(getOrCreateGroup(group));
            if (groupEntries == null) {
                groupEntries = new ArrayList<>();
                entriesByGroup.put(getOrCreateGroup(group), groupEntries);
            }
            for (T entry : entries) {
                // Items already checked are skipped entirely. Every other item is checked and
                // appended unless an equal item is already present.
                if (entry.checked) continue;
                entry.checked = true;
                if (groupEntries.contains(entry)) continue;
                groupEntries.add(entry);
            }
            notifyListeners();
        }
    }

    public <T extends ShareItem> void removeEntries(int group, List<T> entries) {
        if (entries == null || entries.isEmpty()) return;
        // -1: each entry is removed from the group of its own type
        if (group == -1) {
            for (T entry : entries) {
                removeEntry(entry.getType(), entry);
            }
        } else {
            ChannelGroup channelGroup = getOrCreateGroup(group);
            List<ShareItem> groupEntries = entriesByGroup.get(channelGroup);
            if (groupEntries == null || groupEntries.isEmpty()) {
                return;
            }
            for (T entry : entries) {
                // Every passed item is unchecked. removeAll then drops each list element equal to
                // one of them.
                entry.checked = false;
            }
            groupEntries.removeAll(entries);
            notifyListeners();
        }
    }

    public void addListener(QueueListener listener) {
        if (null == listener) return;
        // A listener is registered at most once, judged by equality.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public boolean containsEntry(int group, CheckableItem item) {
        // Like removeEntry, this may create an empty group for an unknown key.
        ChannelGroup channelGroup = getOrCreateGroup(group);
        List<ShareItem> groupEntries = entriesByGroup.get(channelGroup);
        if (groupEntries == null || groupEntries.isEmpty()) return false;
        return groupEntries.contains(item);
    }

    public void clearAll() {
        // Entries and listeners are dropped and every entry is unchecked; groupsByKey is left as
        // it is.
        for (List<ShareItem> entries : entriesByGroup.values()) {
            for (ShareItem entry : entries) {
                entry.checked = false;
            }
        }
        entriesByGroup.clear();
        // No listener is notified, since the listeners are dropped in the same call.
        listeners.clear();
    }

    public interface QueueListener {
        void onQueueChanged();
    }
}
