/*
 * Tracks the files expected in an incoming share and how much of them has arrived, held in a
 * single lazily created instance. addRecord registers each file by uuid and under a ChannelGroup
 * per integer key. The ReceiveListener callbacks then look records up by uuid, ignore unknown
 * ones, and update each record's flags and the shared byte counters. getTotalTransferred combines
 * the bytes of finished files, the range of the file in flight and bytes carried over from
 * unfinished passes. reset clears the counters and records between sessions.
 */
package app.share;

import app.recode.RecodeDao;
import app.share.item.ChannelGroup;
import app.share.item.SendTaskItem;
import app.share.wifi.FileInfo;
import app.socket.relay.ReceiveListener;
import app.socket.relay.ReceiveTask;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.share.util.UserIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareStatistics implements ReceiveListener {
    private static ShareStatistics instance;
    /**
     * 所有的分享文件总大小
     */
    public double totalBytes = 0;
    private Map<Integer, ChannelGroup> groupsByKey = new HashMap<>();
    /**
     * Keeps insertion order, so groups appear in the order their first file was added.
     */
    public Map<ChannelGroup, List<SendTaskItem>> recordsByGroup = new LinkedHashMap<>();

    private Map<String, SendTaskItem> recordsById = new HashMap<>();

    private double completedBytes = 0;
    private double failedBytes = 0;

    private double currentChunk = 0; //接受进度
    private long pendingBytes; //待传输进度
    private JSONObject channelInfo;

    /**
     * Uuid of the last file whose header arrived; a header for a different uuid clears
     * pendingBytes.
     */
    private String lastId;

    private ShareStatistics() {
    }

    public static ShareStatistics getInstance() {
        if (instance == null) {
            instance = new ShareStatistics();
        }
        return instance;
    }

    public void setChannelInfo(JSONObject info) {
        this.channelInfo = info;
    }


    @Override
    public void onTaskFinished(FileInfo header, ReceiveTask task) {
        SendTaskItem record = recordsById.get(header.getUuid());
        if (null == record) return;
        System.out.println("通道测试   onFailed");
        if (task.isComplete()) {
            record.transferring = false;
        }
        // The range of the interrupted file moves into failedBytes, and the in-flight count
        // restarts at zero.
        failedBytes += currentChunk;
        currentChunk = 0;
    }

    public Map<ChannelGroup, List<SendTaskItem>> getRecordsByGroup() {
        return recordsByGroup;
    }

    public double getTotalBytes() {
        return totalBytes;
    }

    public double getTotalTransferred() {
        // Example: 300 bytes of finished files, 40 of the current file and no carry-over give 340.
        return completedBytes + currentChunk + pendingBytes;
    }

    public int getChannelHead() {
        int head = channelInfo == null ? 0 : channelInfo.getIntValue("head");
        return UserIdentity.getAvatarResIdAt(head);
    }

    public String getChannelName() {
        return channelInfo == null ? "" : channelInfo.getString("name");
    }

    public void addRecord(int group, FileInfo info) {
        // The total grows on every call, even for a uuid added before; that uuid's entry in
        // recordsById is then replaced by the new record.
        totalBytes += info.fileSize;
        ChannelGroup channelGroup = groupsByKey.get(group);
        if (null == channelGroup) {
            channelGroup = new ChannelGroup();
            channelGroup.setType(group);
            groupsByKey.put(group, channelGroup);
        }

        List<SendTaskItem> groupRecords = recordsByGroup.get(channelGroup);
        if (groupRecords == null) {
            groupRecords = new ArrayList<>();
            recordsByGroup.put(channelGroup, groupRecords);
        }
        SendTaskItem record = new SendTaskItem(info);
        recordsById.put(info.getUuid(), record);
        groupRecords.add(record);
    }

    @Override
    public void onFileDone(FileInfo header, ReceiveTask task) {
        SendTaskItem record = recordsById.get(header.getUuid());
        if (null == record) return;
        if (task.isComplete()) {
            // On completion the record's progress jumps to the full size, that size is added to
            // completedBytes, and the carry-over is cleared.
            record.progress = record.source.fileSize;
            completedBytes += record.progress;
            record.completed = true;
            pendingBytes = 0;
            record.source.localPath = header.localPath;
            RecodeDao.getInstance().insertReceived(record.source.fileName, record.source.localPath, record.source.fileType);
        } else {
            // An unfinished file adds its full size to the carry-over. onProgress adds the
            // carry-over to the next reported range until a header for another uuid clears it.
            pendingBytes += header.fileSize;
        }
        currentChunk = 0;
    }

    public void reset() {
        recordsByGroup.clear();
        recordsById.clear();
        channelInfo = null;
        groupsByKey.clear();
        totalBytes = 0;
        completedBytes = 0;
        failedBytes = 0;
        currentChunk = 0;
        pendingBytes = 0;
    }

    @Override
    public void onHeaderReceived(FileInfo header, ReceiveTask task) {
        SendTaskItem record = recordsById.get(header.getUuid());
        if (null == record) return;
        // A repeated header for the same uuid keeps the carry-over, so that file's progress
        // continues on top of it.
        if (!header.uuid.equalsIgnoreCase(lastId)) {
            pendingBytes = 0;
        }
        lastId = header.uuid;
        currentChunk = 0;
        record.transferring = true;
        record.started = true;
    }

    public void markRecordSkipped(String uuid) {
        SendTaskItem record = recordsById.get(uuid);
        // The uuid must have been registered by addRecord. The record is only flagged, and its
        // bytes stay in totalBytes.
        record.cancelled = true;
    }

    @Override
    public void onProgress(FileInfo header, double range, ReceiveTask transferTask) {
        SendTaskItem record = recordsById.get(header.getUuid());
        if (null == record) return;
        // Example: with 500 bytes carried over and a range of 120, the record shows 620 while
        // currentChunk holds 120.
        record.progress = pendingBytes + range;
        this.currentChunk = range;
    }

    public void markAllStopped() {
        if (recordsById == null || recordsById.isEmpty()) return;
        for (String id : recordsById.keySet()) {
            SendTaskItem record = recordsById.get(id);
            record.started = true;
            record.transferring = false;
        }
    }
}
