/*
 * Callbacks a SendTask fires on its listener while preparing, sending, finishing or failing a
 * file.
 */
package app.socket.relay;

import app.share.item.TaskItem;

public interface SendListener {
    void onProgress(TaskItem item, double progress, SendTask task);

    void onFileDone(TaskItem item, SendTask task);

    void onFileFailed(TaskItem item, SendTask task);

    void onPrepare(TaskItem item, SendTask task);
}
