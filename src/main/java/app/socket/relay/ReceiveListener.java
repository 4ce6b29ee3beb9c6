/*
 * Callbacks a ReceiveTask fires: header parsed, throttled progress, file done past 95% of its
 * size, and finish without completion.
 */
package app.socket.relay;

import app.share.wifi.FileInfo;

public interface ReceiveListener {
    //头部数据
    void onHeaderReceived(FileInfo fileInfo, ReceiveTask task);

    void onProgress(FileInfo fileInfo, double progress, ReceiveTask task);

    void onTaskFinished(FileInfo fileInfo, ReceiveTask task);

    void onFileDone(FileInfo fileInfo, ReceiveTask task);
}
