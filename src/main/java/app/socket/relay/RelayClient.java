/*
 * Drives the sending side of a transfer. setRequests turns the chosen ShareItems into TaskItems
 * grouped by ChannelGroup, and run then opens the command connection on port 8083 and starts one
 * SendTask, or a FolderSendTask for non-file items, per item on port 8082 of the gateway address.
 * Each task reports back through the SendListener callbacks, which update the byte totals and drop
 * the task from channelsByUuid. Once that map is empty they send the stop message and record the
 * finish time, then forward to the outer listener. Cancels flow both ways as type -1 messages over
 * the command connection, and recreate closes the old client before replacing it.
 */
package app.socket.relay;

import android.os.SystemClock;
import android.util.ArrayMap;

import app.recode.RecodeDao;
import app.share.item.ChannelGroup;
import app.share.item.ShareItem;
import app.share.item.TaskItem;
import app.share.wifi.ByteUtils;
import app.share.wifi.WifiUtils;
import app.socket.relay.wire.Message;
import app.socket.relay.wire.MessageListener;
import app.socket.relay.wire.TcpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Sending side: one send task per item plus a command channel to the peer.
public class RelayClient implements Runnable, SendListener, MessageListener {

    /**
     * Single shared client; it stays null until recreate is first called, so getInstance may
     * return null.
     */
    private static RelayClient instance;

    // Requests grouped by channel.
    private Map<ChannelGroup, List<TaskItem>> groupRequests = new ArrayMap<>();
    // Channels that have at least one request.
    private List<ChannelGroup> groups = new ArrayList<>();
    // Active send tasks
    private List<SendTask> channels = new ArrayList<>();
    // uuid -> active SendTask
    private Map<String, SendTask> channelsByUuid = new HashMap<>();
    // uuid -> TaskItem (for reverse lookup in onMessage)
    private Map<String, TaskItem> requestsByUuid = new HashMap<>();

    //    接收的包的处理地址
    private String host;

    // 发送消息使用 TcpClient (stop/cancel 信号)
    private TcpClient tcpClient;

    private SendListener listener;

    /**
     * Sum of the full sizes of every item reported done; getTotalBytes adds the in-flight progress
     * on top.
     */
    private double completedBytes = 0; // 结束的所有 去掉目前的
    private double sentBytes = 0; // 已发送的所有字节
    /**
     * Progress of whichever task reported last; every task writes this one field, and completion
     * or failure resets it to 0.
     */
    private double currentProgress = 0; // 当前字节进度

    private long startTime = -1;
    private long finishTime = -1;

    public static RelayClient getInstance() {
        return instance;
    }

    /**
     * Closes the old instance first so its sockets, tasks and listeners are released before a
     * fresh client with empty state takes over.
     */
    public static void recreate(){
        if (instance!=null) {
            instance.close();
        }
        instance = new RelayClient();
    }

    private RelayClient() {
        // The peer is reached at the Wi-Fi gateway address; both the command connection and the
        // data tasks use this host.
        host = WifiUtils.getGatewayIp();
        tcpClient = new TcpClient(host, 8083);
        tcpClient.setListener(this);
    }

    public void setListener(SendListener l){
        this.listener = l;
    }

    /**
     * Whole seconds since run started, frozen at finishTime once no task is active; for example
     * start 10,000 ms and finish 75,500 ms gives 65500 / 1000 = 65.
     */
    public long getElapsedSeconds() {
        if(startTime == -1) return 0L;
        return ((isIdle() ? finishTime : SystemClock.elapsedRealtime()) - startTime) / 1000;
    }

    public Map<ChannelGroup, List<TaskItem>> getGroupRequests() {
        return groupRequests;
    }

    public List<ChannelGroup> getGroups() {
        return groups;
    }

    /**
     * For example, finished items of 100 and 200 bytes plus 50 bytes of the current item give 350.
     */
    public double getTotalBytes() { return this.completedBytes + this.currentProgress; }

    /**
     * Idle means no task is registered in channelsByUuid, which holds before run and after the
     * last task finishes, fails or is cancelled.
     */
    public boolean isIdle() {
        return this.channelsByUuid.isEmpty();
    }

    /**
     * Type -2 tells the receiving side that sending has ended; it goes out whenever the last
     * active task leaves the map.
     */
    public void sendStopSignal() {
        if(tcpClient != null) {
            Message message = new Message();
            message.type = -2;
            message.uuid = "xxxx";
            tcpClient.sendMessage(message);
        }
    }

    @Override
    public void run() {
        this.startTime = SystemClock.elapsedRealtime();
        // With nothing to send, run returns before the command connection is opened.
        if(this.groups ==null || this.groupRequests ==null || this.groupRequests.isEmpty()) return;
        // 开启8083端口 连接
        this.tcpClient.run();
        // 已经 step1 都准备好了 , start
        for (ChannelGroup group : this.groups) {
            System.out.println("开始请求的数据组   " + group.type);
            List<TaskItem> taskItems = this.groupRequests.get(group);
            for (TaskItem taskItem : taskItems) {
                // 开始请求
                SendTask task;
                // Items that are not plain files are sent by FolderSendTask; both kinds go to data
                // port 8082 and carry the group type.
                if(taskItem.isFile) {
                    task = new SendTask(host, 8082, taskItem, group.type);
                } else {
                    task = new FolderSendTask(host, 8082, taskItem, group.type);
                }
                task.setListener(this);
                this.channels.add(task);
                // Registering by uuid is what makes isIdle false and lets cancelTask and the
                // completion callbacks find this task.
                this.channelsByUuid.put(taskItem.source.uuid, task);
                // Tasks run concurrently on the shared IO executor, so the callbacks below can
                // arrive from several threads.
                ByteUtils.ioExecutor.execute(task);
            }
        }
    }

    /**
     * Replaces the request groups, keeping only groups in channelsToUse that have a non-empty item
     * list, in that order; requestsByUuid is added to but not cleared here, so uuids from an
     * earlier call still resolve until close.
     */
    public void setRequests(List<ChannelGroup> channelsToUse, Map<ChannelGroup, List<ShareItem>> selectedItemsMap) {
        this.groupRequests.clear();
        this.groups.clear();
        if (selectedItemsMap == null || channelsToUse == null) {
            return;
        }

        for (ChannelGroup group : channelsToUse) {
            List<ShareItem> shareItems = selectedItemsMap.get(group);
            if (shareItems == null || shareItems.isEmpty()) {
                continue;
            }

            List<TaskItem> taskItemsForGroup = new ArrayList<>();
            for (ShareItem shareItem : shareItems) {
                TaskItem taskItem = new TaskItem(shareItem);
                this.requestsByUuid.put(shareItem.uuid, taskItem);
                taskItemsForGroup.add(taskItem);
            }
            this.groupRequests.put(group, taskItemsForGroup);
            this.groups.add(group);
        }
    }

    @Override
    public void onFileFailed(TaskItem item, SendTask task) {
        this.sentBytes += item.progress;

        // Removing the uuid first lets the isIdle check below count this item as finished; the
        // entry may already be gone if cancelTask removed it.
        SendTask activeTask = this.channelsByUuid.remove(item.source.uuid);
        if(activeTask != null) {
            activeTask.setListener(null);
        }
        // When this was the last active task, the peer gets the stop signal and the elapsed time
        // stops advancing.
        if (this.isIdle()) {
            this.sendStopSignal();
            this.finishTime = SystemClock.elapsedRealtime();
        }
        this.currentProgress = 0;

        if (listener != null) {
            listener.onFileFailed(item, task);
        }
    }

    @Override
    public void onPrepare(TaskItem item, SendTask task) {
        // A new item is starting, so in-flight progress restarts from zero.
        this.currentProgress = 0;
        item.transferring=true;
        if (listener != null) {
            listener.onPrepare(item, task);
        }
    }

    public void cancelTask(int channel,TaskItem taskItem) {
        // Completed or already cancelled items are ignored, so calling this twice for one item
        // sends at most one message.
        if(taskItem.completed) return;
        if (taskItem.cancelled) return;
        taskItem.cancel();

        SendTask task = this.channelsByUuid.get(taskItem.source.uuid);
        // An item whose task never started or already ended is only marked cancelled; no message
        // goes to the peer.
        if(task == null) return;
        this.channelsByUuid.remove(taskItem.source.uuid);
        try {
            // Failures while stopping the transfer are swallowed so the peer is still told about
            // the cancel.
            task.finishTransfer();
        } catch (Exception e) {}

        if(tcpClient != null) {
            Message message = new Message();
            // Type -1 with the item's uuid tells the peer to drop this item.
            message.type = -1;
            message.uuid = taskItem.source.uuid;
            tcpClient.sendMessage(message);
        }

        task.setListener(null);
    }

    public void cancelGroup(ChannelGroup group) {
        // Cancels every item in the group through cancelTask, so finished ones are skipped.
        List<TaskItem> taskItems = this.groupRequests.get(group);
        if(taskItems == null || taskItems.isEmpty()) return;
        for (TaskItem taskItem : taskItems) {
            cancelTask(group.type, taskItem);
        }
    }

    /**
     * Resets all state; afterwards tcpClient is null, so sendStopSignal and cancelTask send
     * nothing.
     */
    public void close() {
        this.groupRequests.clear();
        this.groups.clear();
        this.requestsByUuid.clear();

        for (SendTask task : this.channels) {
            try {
                task.finishTransfer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.setListener(null);
        }

        if(tcpClient != null) {
            tcpClient.close();
            tcpClient.setListener(null);
            tcpClient = null;
        }
        this.channels.clear();
        this.channelsByUuid.clear();
        this.listener = null;

        this.completedBytes = 0;
        this.sentBytes = 0;
        this.currentProgress = 0;
        this.startTime = -1;
        this.finishTime = -1;
    }

    @Override
    public void onFileDone(TaskItem item, SendTask task) {
        // The full source size is counted, not the last progress value, so completedBytes grows by
        // whole items.
        this.completedBytes += item.source.getSize();
        item.completed = true;

        SendTask activeTask = this.channelsByUuid.remove(item.source.uuid);
        if(activeTask != null) {
            activeTask.setListener(null);
        } // 如果是直接杀死没有的话,就是null了
        // Each finished item is recorded in the sent history with its name, path and the task's
        // file type.
        RecodeDao.getInstance().insertSent(item.getName(), item.path, task.fileType);
        // Same end-of-session handling as in onFileFailed.
        if (this.isIdle()) {
            this.sendStopSignal();
            this.finishTime = SystemClock.elapsedRealtime();
        }
        this.currentProgress = 0;

        if (listener != null) {
            listener.onFileDone(item, task);
        }
    }

    @Override
    public void onProgress(TaskItem item, double progress, SendTask task) {
        this.currentProgress = progress;
        if (listener != null) {
            // The outer listener receives the running total from getTotalBytes, not the per-item
            // value.
            listener.onProgress(item,this.getTotalBytes(), task);
        }
    }

    @Override
    public void onMessage(Message message) {
        // A -1 from the peer cancels the matching item locally; cancelTask then sends its own -1
        // for that uuid back.
        if(message.type == -1) {
            // peer cancelled this item
            TaskItem taskItem = this.requestsByUuid.get(message.uuid);
            cancelTask(taskItem.source.getType(), taskItem);
        } else if(message.type == -100) { // heartbeat, echo back
            // Echoing the heartbeat unchanged is what refreshes the server's lastMessageTime and
            // keeps its five-second timeout from firing.
            tcpClient.sendMessage(message);
        }
    }
}
