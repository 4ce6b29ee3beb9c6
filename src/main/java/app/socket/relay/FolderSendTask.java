/*
 * Sends a whole folder as a series of per-file SendTasks, all run one after another on the calling
 * thread from connect(); its own header, transfer and finish steps do nothing. It listens to every
 * child and folds their callbacks into one folder-level stream. Progress is the bytes of finished
 * files plus the current file's bytes, prepare is forwarded once, and done or failure is forwarded
 * only when the last child reports.
 */
package app.socket.relay;

import app.share.item.CheckableItem;
import app.share.item.ShareItem;
import app.share.item.TaskItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderSendTask extends SendTask implements SendListener {

    /**
     * Holds one task per regular file found under the folder, in listing order.
     */
    List<SendTask> pending = new ArrayList<>();
    private double totalBytes;//历史发送的总字节数
    private double lastSize = 0;//当前文件已发送的字节数
    private boolean cancelled = false;

    public FolderSendTask(String host, int port, TaskItem fileInfo, int fileType) {
        super(host, port, fileInfo, fileType);
    }

    private void enqueueFiles(File parent) {
        // Recursion is depth-first, and only regular files become tasks, so empty subfolders send
        // nothing.
        if (parent.isFile()) {
            CheckableItem item = new CheckableItem(parent.getAbsolutePath(), true);
            TaskItem taskItem = new TaskItem(item);

            SendTask task = new SendTask(host, port, taskItem, fileType);
            task.setListener(this);
            pending.add(task);
        } else {
            File[] files = parent.listFiles();
            // Null for a folder that cannot be listed; it adds no tasks.
            if (files == null) {
                return;
            }
            for (File f : files) {
                enqueueFiles(f);
            }
        }
    }


    @Override
    public void connect() throws Exception {
        ShareItem file = fileInfo.source;

        enqueueFiles(new File(file.path));

        System.out.println("完成一个文件22  " + pending.size());
        // An empty folder yields no children, so no listener callback fires.
        for (int i = 0; i < pending.size(); i++) {
            if (cancelled) {
                return;
            }
            SendTask task = pending.get(i);
            // Only the first child is flagged as directory, so onPrepare forwards once. Every
            // child carries the folder, so its header uses the folder's uuid and a folder-relative
            // path, and only the last child sets end.
            task.setDirectory(i == 0);
            task.setFolderContext(fileInfo, i == pending.size() - 1);
            task.run();
        }
    }


    @Override
    public void onPrepare(TaskItem taskItem, SendTask task) {
        if (task.directory) {
            this.fileInfo.started = true;
            this.fileInfo.transferring = true;
            if (listener != null) {
                listener.onPrepare(taskItem, this);
            }
        }
    }

    @Override
    public void finishTransfer() {
        // Setting cancelled stops connect's loop before the next child starts. Children are
        // finished before being detached, so their failure callbacks still reach this task.
        cancelled = true;
        for (SendTask task : pending) {
            try {
                task.finish();
            } catch (Exception e) {
            }
            task.setListener(null);
        }
        pending.clear();
    }

    @Override
    public void onFileDone(TaskItem taskItem, SendTask task) {
        this.totalBytes += taskItem.size;
        lastSize = 0;
        System.out.println("完成一个文件  " + taskItem.path + "   " + taskItem.size);
        this.fileInfo.progress = totalBytes;
        task.setListener(null);
        if (task.isLastFile()) {
            pending.clear();
            if (listener != null) {
                listener.onFileDone(fileInfo, this);
            }
        } else {
            if (listener != null) {
                listener.onProgress(fileInfo, fileInfo.progress, this);
            }
        }
    }

    @Override
    public void onFileFailed(TaskItem taskItem, SendTask task) {
        System.out.println("完成一个文件失败  " + taskItem.path + "   " + taskItem.size);
        lastSize = 0;
        // An earlier file's failure only sets failed. The folder's outcome is reported when the
        // last child ends, through onFileDone or onFileFailed.
        fileInfo.failed = true;
        task.setListener(null);
        if (task.isLastFile()) {
            pending.clear();
            if (listener != null) {
                listener.onFileFailed(fileInfo, this);
            }
        }
    }

    @Override
    public void onProgress(TaskItem taskItem, double progress, SendTask task) {
        lastSize = progress;
        // For example, with files of 100 and 50 bytes, totalBytes is 100 after the first is done,
        // and 20 bytes into the second the reported progress is 120.
        this.fileInfo.progress = totalBytes + lastSize;
        if (listener != null) {
            listener.onProgress(taskItem, fileInfo.progress, FolderSendTask.this);
        }
    }

    @Override
    public void transfer() throws Exception {

    }

    @Override
    public void exchangeHeader() throws Exception {

    }

    @Override
    public void finish() throws Exception {

    }
}
