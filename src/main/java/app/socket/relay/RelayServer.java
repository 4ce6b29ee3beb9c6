/*
 * Runs the receiving side. run listens on port 8082 and hands each accepted data connection to a
 * ReceiveTask on the IO executor, while a TcpServer on port 8083 carries command messages. Task
 * callbacks update ShareStatistics first and then pass through to the outer listener. Command
 * messages mark items skipped, mark the session stopped or report a dropped channel. The connected
 * flag and lastTime decide where getUptime stops counting.
 */
package app.socket.relay;

import android.os.SystemClock;

import app.share.ShareStatistics;
import app.share.item.SendTaskItem;
import app.share.item.SendTaskItemSlice;
import app.share.wifi.ByteUtils;
import app.share.wifi.FileInfo;
import app.socket.relay.wire.Message;
import app.socket.relay.wire.MessageListener;
import app.socket.relay.wire.TcpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelayServer implements Runnable, ReceiveListener, MessageListener {
    /**
     * A copy-on-write list lets close iterate the tasks while the accept loop may still be adding
     * new ones.
     */
    private List<ReceiveTask> channels = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    private long startTime = -1;

    private long lastTime = -1;

    /**
     * -1 before run, 1 while the listening socket is open, 0 once the accept loop has ended.
     */
    private int state = -1;

    private ReceiveListener listener;

    // 服务器尝试发送
    private TcpServer server;
    /**
     * Once true, getUptime measures up to lastTime instead of now; set by markConnected or by a -2
     * or -10 command message.
     */
    boolean connected;

    public static RelayServer getInstance() {
        return instance;
    }

    public static void recreate(){
        if (instance!=null) {
            instance.close();
        }
        instance = new RelayServer();
    }

    public static RelayServer instance;

    private RelayServer() {
        connected = false;
        server = new TcpServer();
        // The command server starts listening at once on the scan executor, independently of run.
        ByteUtils.scanExecutor.execute(server);
        server.setListener(this);
    }


    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Whole seconds since run started; while connected it stops at lastTime, e.g. start 2,000 ms
     * and lastTime 32,999 ms gives 30.
     */
    public long getUptime() {
        if(startTime == -1) return 0;
        return ((isConnected() ? lastTime : SystemClock.elapsedRealtime()) - startTime) / 1000;
    }

    @Override
    public void onFileDone(FileInfo info, ReceiveTask task) {
        ShareStatistics.getInstance().onFileDone(info, task);
        // Completion times only move lastTime after connected is set.
        if(isConnected()) {
            lastTime = SystemClock.elapsedRealtime();
        }
        if(listener != null) listener.onFileDone(info, task);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isRunning(){
        return state==1;
    }

    public void markConnected(){
        this.connected = true;
    }

    @Override
    public void run() {
        try {
            startTime = SystemClock.elapsedRealtime();
            // If opening the port fails, the catch below ends run with state 0.
            serverSocket = new ServerSocket(8082);
            state = 1;
            while (serverSocket != null && !serverSocket.isClosed()){
                // accept blocks until a sender connects; closing the socket in close makes it
                // throw, which ends the loop.
                Socket socket = serverSocket.accept();
                ReceiveTask task = new ReceiveTask(socket);
                task.setListener(this);
                channels.add(task);
                ByteUtils.ioExecutor.execute(task);
            }

        } catch (Exception e) {
            // 连接中断
            System.out.println("通道测试 连接断块");
            e.printStackTrace();
        }
        // Reached on any exit, so isRunning turns false whenever listening stops.
        state = 0;
    }

    /**
     * Closes the listening socket, every receive task and the command server, then resets the
     * flags and times; server is null afterwards, and sendRequest relies on it being set.
     */
    public void close() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (ReceiveTask channel : channels) {
            try {
                channel.closeAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel.setListener(null);
        }

        if(server != null) {
            server.close();
            server.setListener(null);
            server=null;
        }
        connected = false;
        channels.clear();
        startTime = -1;
        lastTime = -1;
    }

    @Override
    public void onTaskFinished(FileInfo info, ReceiveTask task) {
        ShareStatistics.getInstance().onTaskFinished(info, task);
        if(isConnected()) {
            lastTime = SystemClock.elapsedRealtime();
        }
        if(listener != null) listener.onTaskFinished(info, task);
    }

    @Override
    public void onHeaderReceived(FileInfo info, ReceiveTask task) {
        ShareStatistics.getInstance().onHeaderReceived(info, task);
        if(listener != null) listener.onHeaderReceived(info, task);
    }

    @Override
    public void onProgress(FileInfo info, double progress, ReceiveTask task) {
        ShareStatistics.getInstance().onProgress(info, progress, task);
        // The outer listener receives the overall transferred total from ShareStatistics, not this
        // task's progress.
        if(listener != null) listener.onProgress(info,
                ShareStatistics.getInstance().getTotalTransferred(), task);
    }

    /**
     * Sends a type -1 cancel for one item and marks it cancelled first, so a second call for the
     * same item returns early and sends nothing.
     */
    public void sendRequest(SendTaskItem item) {
        if (item == null) return;
        if(item.completed) return;
        if(item.cancelled) return;
        Message message = new Message();
        message.type = -1;
        message.uuid = item.source.uuid;
        item.cancel();
        server.sendMessage(message);
    }

    public void sendAll(List<SendTaskItem> infos) {
        if(infos == null) return;
        for(SendTaskItem item : infos) {
            if(item instanceof SendTaskItemSlice) {
                // Slice items are expanded into their four sub-items, getItem(0) to getItem(3),
                // each cancelled separately; null sub-items are dropped by sendRequest's null
                // check.
                for(int i=0; i < 4; i++) {
                    sendRequest(((SendTaskItemSlice)item).getItem(i));
                }
            } else {
                sendRequest(item);
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        System.out.println("接到到消息了 哈哈  " + message.uuid + "  " + message.type);
        // The sender cancelled this uuid, so its record is marked skipped; the null onFileDone
        // call only signals a refresh, so listeners must accept null arguments.
        if(message.type == -1) {
            ShareStatistics.getInstance().markRecordSkipped(message.uuid);
            if(listener != null) listener.onFileDone(null, null);
        } else if(message.type == -2) {
            connected = true;
            lastTime = SystemClock.elapsedRealtime();
            if(listener != null) listener.onFileDone(null, null);
        } else if(message.type == -10) {
            // command channel dropped
            ShareStatistics.getInstance().markAllStopped();
            lastTime = SystemClock.elapsedRealtime();
            connected = true;
            if(listener != null) listener.onFileDone(null, null);
        }
    }
}
