/*
 * Receives one file over an accepted socket. It reads a fixed 10240-byte JSON header, then writes
 * everything that follows, until the sender closes the stream, to a local file. TransferTask.run
 * drives the steps in order, so exchangeHeader must set fileInfo and isDir before transfer uses
 * them.
 */
package app.socket.relay;

import app.share.wifi.FileInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.share.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ReceiveTask extends TransferTask {
    private Socket socket;
    private InputStream input;
    private FileInfo fileInfo;//代表一个文件
    private ReceiveListener listener;

    /**
     * These are header flags: isDir marks a file sent as part of a folder, and ended marks the
     * folder's last file.
     */
    boolean isDir = false;
    boolean ended = false;
    boolean completed;


    public ReceiveTask(Socket client) {
        this.socket = client;
    }

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    void connect() throws Exception {
        if (socket != null) {
            input = socket.getInputStream();
        }
    }

    @Override
    void transfer() throws Exception {
        //从流中读取内容
        if (hasParentSegment(fileInfo.filePath)) {
            throw new IllegalArgumentException("Invalid file path: " + fileInfo.filePath);
        }
        File file = FileUtil.createFile(fileInfo.filePath, fileInfo.fileType, isDir);
        fileInfo.localPath = file.getAbsolutePath();
        if (isDir) {
            // For folder entries, localPath is cut back to the top folder: filePath
            // "Photos/a/b.jpg" saved at "/x/Photos/a/b.jpg" gives "/x/Photos". The path must
            // contain a '/', or substring throws.
            String topFolder = fileInfo.filePath.substring(0, fileInfo.filePath.indexOf("/"));
            String saveRoot = fileInfo.localPath.substring(0, fileInfo.localPath.lastIndexOf(fileInfo.filePath));
            fileInfo.localPath = saveRoot + topFolder;
        }
        System.out.println("保存文件夹地址  " + fileInfo.localPath);
        OutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[4096];//文件拷贝不能使用read_int
        int len;
        long readLength = 0;
        long ts = System.currentTimeMillis();
        try {
            // No length is read, so the loop ends only at end of stream and each connection
            // carries one file. Progress fires at most once per 200 ms.
            while ((len = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                readLength += len;
                long nts = System.currentTimeMillis();
                if (nts - ts > 200) {
                    if (listener != null) {
                        listener.onProgress(fileInfo, readLength, this);
                    }
                    ts = nts;
                }
            }
        } finally {
            outputStream.close();
        }
        System.out.println("通道测试   结束");

        // For example, more than 950 bytes counts as done for a 1000-byte file. A zero-size file
        // never counts, so finish reports it through onTaskFinished.
        if (readLength > fileInfo.fileSize * 95.0 / 100.0) {
            completed = true;
            if (listener != null) {
                listener.onFileDone(fileInfo, ReceiveTask.this);
            }
        }
    }


    @Override
    void exchangeHeader() throws Exception {
        byte[] block = new byte[10240];
        int i = 0;
        int read;
        // Exactly 10240 bytes are consumed to match the sender's padded header, so the file body
        // starts right after it. A shorter stream leaves the rest of the block as zero bytes.
        while ((read = input.read()) != -1) {
            block[i] = (byte) read;
            i++;
            if (i == block.length) {
                break;
            }
        }
        // The sender pads with spaces after the JSON, and the string is decoded with the platform
        // default charset.
        JSONObject jsonObject = JSON.parseObject(new String(block));
        fileInfo = new FileInfo();
        fileInfo.filePath = jsonObject.getString("path");
        fileInfo.fileSize = jsonObject.getDoubleValue("size");
        fileInfo.fileType = jsonObject.getIntValue("type");
        fileInfo.uuid = jsonObject.getString("uuid");
        isDir = jsonObject.getBooleanValue("isDir");
        ended = jsonObject.getBooleanValue("end");
        if (listener != null) {
            listener.onHeaderReceived(fileInfo, ReceiveTask.this);
        }
    }

    /**
     * Splits on both '/' and '\\' and flags any segment equal to ".." after trimming, so "a/../b"
     * is rejected and "a..b" is not. A null path passes.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    void closeAll() throws Exception {
        this.finish();
    }

    /**
     * A single file is complete on its own, while a folder entry is complete only when it is the
     * folder's last file.
     */
    public boolean isComplete() {
        return !isDir || ended;
    }

    @Override
    void finish() throws Exception {
        System.out.println("通道测试   finish");
        if (socket != null && socket.isConnected()) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }
        }
        // Fires on every finish that has no completed file, including after a failed header or
        // transfer.
        if (listener != null && !completed) {
            listener.onTaskFinished(fileInfo, this);
        }
    }
}
