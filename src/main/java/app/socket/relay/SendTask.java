/*
 * Sends one file over a new socket. connect opens the socket, exchangeHeader writes a JSON header
 * padded to 10240 bytes, transfer streams the file and closes the output, and finish closes
 * everything. The finished flag turns every step after a completed transfer or an earlier finish
 * into a no-op, so cleanup and the failure report run at most once. With a folder context set, the
 * header names the folder and this file's place in it.
 */
package app.socket.relay;

import app.share.item.TaskItem;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SendTask extends TransferTask {
    private Socket socket;
    private OutputStream output;
    protected String host;
    protected int port;
    protected TaskItem fileInfo;//发送的文件
    /**
     * Set by setFolderContext for files sent as part of a folder, and null for a single file.
     */
    protected TaskItem folderInfo;
    protected SendListener listener;
    private boolean finished;
    /**
     * True only for a folder's first file; FolderSendTask uses it to forward onPrepare once.
     */
    boolean directory = false;
    //文件类型
    protected int fileType;

    private boolean lastFile = false;


    public SendTask(String host, int port, TaskItem fileInfo, int fileType) {
        this.fileType = fileType;
        this.fileInfo = fileInfo;
        this.host = host;
        this.port = port;
    }

    public void setFolderContext(TaskItem folder, boolean lastFile) {
        this.folderInfo = folder;
        this.lastFile = lastFile;
    }

    @Override
    public void connect() throws Exception {
        // Set before connecting. finish() later clears transferring.
        fileInfo.started = true;
        fileInfo.transferring = true;
        if (finished) {
            //结束，不再连接
            return;
        }
        // A failure here leaves output null, so the later steps throw and finish reports
        // onFileFailed.
        socket = new Socket(host, port);
        this.output = new BufferedOutputStream(socket.getOutputStream());
    }

    @Override
    public void transfer() throws Exception {
        if (finished) {
            return;
        }
        InputStream input = new FileInputStream(new File(fileInfo.source.path));
        byte[] buffer = new byte[4096];
        int len;
        long readLength = 0;//当前已经读到了哪个字节
        long ts = System.currentTimeMillis();
        try {
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);//读多少写多少
                readLength += len;
                fileInfo.progress = readLength;
                long nts = System.currentTimeMillis();
                if (nts - ts > 200) {
                    if (listener != null) {
                        listener.onProgress(fileInfo, readLength, SendTask.this);
                    }
                    ts = nts;
                }
            }
        } finally {
            input.close();
        }
        // Progress is set to the full size even if fewer bytes were read. Closing the output ends
        // the stream, which is how the receiver knows the file is over.
        this.fileInfo.progress = fileInfo.getSize();
        //将数据真正写入到客户端
        output.flush();
        output.close();
        if (listener != null) {
            listener.onFileDone(fileInfo, SendTask.this);
        }
        // Set only after success, so the finish() that run() calls next returns early and reports
        // no failure.
        finished = true;
    }

    @Override
    public void exchangeHeader() throws Exception {
        if (finished) {
            return;
        }
        if (listener != null) {
            listener.onPrepare(fileInfo, this);
        }
        //向客户端发送文件头信息

        //控制长度为10K，不足的末尾补齐
        StringBuilder result = new StringBuilder();
        JSONObject json = new JSONObject();
        json.put("path", fileInfo.source.fileName);
        json.put("type", fileType);
        json.put("size", fileInfo.source.getSize());
        json.put("uuid", fileInfo.source.uuid);

        if (folderInfo != null) {
            try {
                // The path sent is cut from the first occurrence of the folder name, so folder
                // "Photos" and file "/sdcard/Photos/a/b.jpg" give "Photos/a/b.jpg". If the name is
                // absent, the exception is swallowed and the bare file name stays.
                int begin = fileInfo.source.path.indexOf(folderInfo.source.fileName);
                String relativePath = fileInfo.source.path.substring(begin);
                json.put("path", relativePath);
            } catch (Exception e) {
            }
            json.put("uuid", folderInfo.source.uuid);
            json.put("isDir", true);
            json.put("end", lastFile);
        }
        System.out.println("解析出来的文件路径 1111  " + json.getString("path"));

        String jsonStr = json.toJSONString();
        result.append(jsonStr);
        // Counts encoded bytes, not chars, and each space is one byte. The header is therefore
        // exactly 10240 bytes, unless the JSON alone is longer, in which case nothing is added.
        int needFill = 10240 - jsonStr.getBytes().length;
        for (int i = 0; i < needFill; i++) {
            result.append(" ");
        }
        output.write(result.toString().getBytes());
    }

    void finishTransfer() throws Exception {
        this.finish();
    }

    public boolean isLastFile() {
        return lastFile;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    @Override
    public void finish() throws Exception {
        // Returns at once on any later call, so cleanup and the failure report happen at most
        // once.
        if (this.finished) {
            return;
        }
        finished = true;
        fileInfo.transferring = false;
        if (socket != null && socket.isConnected()) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
            }
        }
        // Reported as failed unless the item is marked completed, even when finish is called to
        // cancel.
        if (listener != null && !fileInfo.completed) {
            listener.onFileFailed(fileInfo, this);
        }
    }
}
