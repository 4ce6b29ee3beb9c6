package app.socket.relay;

import app.share.item.TaskItem;

/**
 * Called on the thread running the SendTask.
 */
public interface SendListener {
    void onProgress(TaskItem task, double progress, SendTask socketWriter);

    void onFileDone(TaskItem task, SendTask socketWriter);

    void onFileFailed(TaskItem task, SendTask socketWriter);

    void onPrepare(TaskItem task, SendTask socketWriter);
}
