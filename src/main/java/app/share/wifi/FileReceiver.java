/*
 * Receiving side of a device-to-device handshake. run waits briefly for a gateway address, listens
 * on port 8099, accepts one sender and feeds its bytes to handleData, which cuts them into frames
 * of a 4-byte length plus text. Profile frames containing "head" go to ShareStatistics as channel
 * info, and file frames become FileInfo records. The end marker starts the relay server, replies
 * with the success marker and reports onSuccess. stop clears running and closes both sockets,
 * which makes a blocked accept or read throw and ends run.
 */
package app.share.wifi;

import android.text.TextUtils;

import app.share.ShareStatistics;
import app.socket.relay.RelayServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.share.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class FileReceiver implements Runnable {
    private TransferListener listener;

    private ServerSocket serverSocket;

    private Socket clientSocket;

    /**
     * Cleared by stop; run re-checks it after each blocking setup step so that a stop during setup
     * ends the thread.
     */
    private boolean running = true;

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            System.out.println("测完步骤  1");
            String ip = WifiUtils.getGatewayIp();
            System.out.println("测完步骤  15");
            int count = 0;
            while (ip.equals("0.0.0.0") && count < 5) {
                System.out.println("测完步骤  10");
                Thread.sleep(500);
                ip = WifiUtils.getGatewayIp();
                count++;
            }
            System.out.println("测完步骤  2");
            checkRunning();
            if (!running) return;
            System.out.println("测完步骤  3");
            // Binds the fixed port that FileSender connects to.
            serverSocket = new ServerSocket(8099);
            checkRunning();
            if (!running) return;
            System.out.println("测完步骤  4");
            // Blocks until one sender connects, and only that single connection is served.
            clientSocket = serverSocket.accept();
            checkRunning();
            if (!running) return;
            while (running) {
                InputStream inputStream = clientSocket.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                byte[] temp = new byte[4096];
                // The buffer accumulates across reads: handleData consumes only complete frames
                // and leaves a partial tail for the next read to complete.
                while ((len = inputStream.read(temp)) != -1) {
                    byteArrayOutputStream.write(temp, 0, len);
                    handleData(byteArrayOutputStream);
                }
                byteArrayOutputStream.close();
                // End of stream: the peer has closed the connection.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("测完步骤  5");
        // Every path that gets past the setup checks ends here, so the listener receives onFailure
        // when run ends, even after an earlier onSuccess on the same connection.
        stop();
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * When stopped, reports failure and closes the sockets; the caller still has to return on its
     * own.
     */
    private void checkRunning() {
        if (!running) {
            if (listener != null) {
                listener.onFailure();
            }
            stop();
        }
    }

    /**
     * Example: a buffer of 17 bytes whose prefix reads 10 yields a 10-byte payload; the last 3
     * bytes are written back and handled recursively. Because 3 is not more than 4, they wait for
     * more data. A buffer of exactly 4 bytes also waits, even if its prefix is 0.
     */
    private void handleData(ByteArrayOutputStream byteArrayOutputStream) throws Exception {
        byte[] result = byteArrayOutputStream.toByteArray();
        if (result.length > 4) {
            byte[] length = new byte[4];
            System.arraycopy(result, 0, length, 0, 4);
            int len = ByteUtils.bytesToInt(length);
            // A negative length cannot describe a frame, and the thrown exception ends run.
            if (len < 0) {
                throw new IOException("Invalid length prefix: " + len);
            }
            // An incomplete frame consumes nothing, and the buffer keeps growing until the rest
            // arrives.
            if (result.length - 4 >= len) {
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                payload.write(result, 4, len);
                String data = payload.toString();
                //处理数据
                if (!(discardsInfo(data) || data.equalsIgnoreCase("WEB_SHARE_FILE_RECEIVER_INIT"))) {
                    if (data.equalsIgnoreCase("WEB_SHARE_FILE_RECEIVER_INIT_END")) {
                        // Starts a fresh relay server on the shared executor, then waits up to 3 ×
                        // 500 ms for it to report running. The reply below is sent even if it
                        // never does.
                        RelayServer.recreate();
                        ByteUtils.receiveExecutor.execute(RelayServer.getInstance());
                        for (int i = 0; i < 3; i++) {
                            if (RelayServer.getInstance().isRunning()) {
                                break;
                            }
                            Thread.sleep(500);
                        }
                        OutputStream outputStream = clientSocket.getOutputStream();
                        // The reply is raw bytes with no length prefix, and FileSender compares
                        // its whole accumulated input against this text.
                        outputStream.write("WEB_SHARE_FILE_RECEIVER_INIT_SUCCESS".getBytes());
                        outputStream.flush();
                        //传送监听接收成功
                        if (listener != null) {
                            listener.onSuccess();
                            return;
                        }
                    } else {
                        saveFileInfo(data);
                    }
                }
                payload.close();
                // Drops the consumed frame; any bytes after it are written back and handled
                // recursively, so several frames arriving in one read are all processed.
                byteArrayOutputStream.reset();
                if (result.length > 4 + len) {
                    byteArrayOutputStream.write(result, len + 4, result.length - 4 - len);
                    handleData(byteArrayOutputStream);
                }
            }

        }
    }

    /**
     * 含有head字段的数据作为通道信息保存，返回true
     */
    private boolean discardsInfo(String data) {
        // Plain markers are not JSON, so they fail to parse and yield false, and the exception is
        // swallowed.
        boolean result = false;
        try {
            JSONObject channelInfo = JSON.parseObject(data);
            if (channelInfo != null && channelInfo.containsKey("head")) {
                result = true;
                ShareStatistics.getInstance().setChannelInfo(channelInfo);
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Can be called more than once, because closing a socket that is already closed has no effect.
     */
    public void stop() {
        System.out.println("测完步骤  6");
        running = false;
        if (serverSocket != null) {
            try {
                System.out.println("测完步骤  7" + serverSocket.isClosed());
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (clientSocket != null) {
            try {
                System.out.println("测完步骤  8" + clientSocket.isClosed());
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parsed JSON without a filePath is ignored. Otherwise any Base64 thumbnail is decoded back
     * into a bitmap before the record is stored under its file type.
     */
    private void saveFileInfo(String data) {
        FileInfo fileInfo = JSON.parseObject(data, FileInfo.class);
        if (fileInfo != null && fileInfo.filePath != null) {
            if (!TextUtils.isEmpty(fileInfo.thumbString)) {
                fileInfo.thumbnail = FileUtil.base64ToBitmap(fileInfo.thumbString);
            }
            ShareStatistics.getInstance().addRecord(fileInfo.fileType, fileInfo);
        }
    }
}
