/*
 * Sending side of the handshake that FileReceiver serves. run waits up to about 10 s for a gateway
 * address and connects to port 8099 on it. It then writes length-prefixed frames in order: the
 * opening marker, a JSON profile with name and head, one FileInfo JSON per queued item, and the
 * end marker. It reads until the accumulated reply equals the success marker and calls onSuccess.
 * Any other outcome closes the socket and calls onFailure.
 */
package app.share.wifi;

import android.graphics.Bitmap;

import app.share.ShareTaskQueue;
import app.share.item.ChannelGroup;
import app.share.item.ShareItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.share.util.FileUtil;
import com.solnevik.share.util.UserIdentity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;

public class FileSender implements Runnable {

    private Socket socket = null;


    private TransferListener listener;

    private boolean running = true;

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String ip = WifiUtils.getGatewayIp();
            int count = 0;
            // Up to 10 tries, 1 s apart, because the receiver is expected at the gateway address.
            while (ip.equals("0.0.0.0") && count < 10) {
                Thread.sleep(1000);
                ip = WifiUtils.getGatewayIp();
                count++;
            }
            System.out.println("连接wifi地址  " + ip);
            if (!running) {
                notifyFailure();
                return;
            }
            // Still no address after every retry, so the sender gives up.
            if (ip.equals("0.0.0.0")) {
                running = false;
                close();
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            if (!running) {
                notifyFailure();
                return;
            }
            Thread.sleep(2000);
            // A failed first attempt is retried once immediately; if the retry also fails, the
            // exception ends run with onFailure.
            try
            {
                socket = new Socket(ip, 8099);
            }
            catch (Exception e)
            {
                socket = new Socket(ip, 8099);
            }
            if (!running) {
                close();
                notifyFailure();
                return;
            }
            OutputStream outputStream = socket.getOutputStream();
            String result = "WEB_SHARE_FILE_RECEIVER_INIT";
            // toLengthPrefixedBytes produces the 4-byte prefix that FileReceiver.handleData reads.
            // Order matters, because the receiver acts on the end marker only after the file
            // frames sent before it.
            outputStream.write(ByteUtils.toLengthPrefixedBytes(result));
            outputStream.flush();
            //写入userHead和name.
            JSONObject userHeadInfo = new JSONObject();
            userHeadInfo.put("name", UserIdentity.getUserName());
            userHeadInfo.put("head", UserIdentity.getUserHead());
            // The "head" key makes FileReceiver treat this frame as channel info instead of a file
            // entry.
            outputStream.write(ByteUtils.toLengthPrefixedBytes(userHeadInfo.toJSONString()));
            outputStream.flush();
            sendFiles(outputStream);
            result = "WEB_SHARE_FILE_RECEIVER_INIT_END";
            outputStream.write(ByteUtils.toLengthPrefixedBytes(result));
            outputStream.flush();
            while (running) {
                InputStream inputStream = socket.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                byte[] temp = new byte[4096];
                // The reply has no prefix, so the whole accumulated text is compared; any extra
                // byte keeps it from ever matching, and the loop then waits for end of stream.
                while ((len = inputStream.read(temp)) != -1) {
                    byteArrayOutputStream.write(temp, 0, len);
                    String data = byteArrayOutputStream.toString();
                    if (data.equals("WEB_SHARE_FILE_RECEIVER_INIT_SUCCESS")) {
                        System.out.println("连接测试一下   连接成功");
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        byteArrayOutputStream.close();
                        return;
                    }
                }
                byteArrayOutputStream.close();
                // End of stream: the peer has closed the connection.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("连接wifi地址  " + e.getMessage());
        } finally {
            // Runs on every exit, so even a successful handshake ends with the socket closed.
            close();
        }
        notifyFailure();
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Clears running as well, so a close from outside makes the checks in run report failure.
     */
    public void close() {
        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Walks the groups in listGroups order and looks each one up in a snapshot map. It resets
     * ShareTaskQueue.totalSize and re-sums it from the sizes of the items sent. A failed write is
     * only logged, and the loop moves on to the next item.
     */
    private void sendFiles(OutputStream outputStream) throws IOException {
        Map<ChannelGroup, List<ShareItem>> map = ShareTaskQueue.getInstance().snapshotEntries();
        List<ChannelGroup> groups = ShareTaskQueue.getInstance().listGroups();
        ShareTaskQueue.totalSize = 0.0;
        for (ChannelGroup group : groups) {
            List<ShareItem> fileList = map.get(group);
            for (ShareItem item : fileList) {
                FileInfo fileInfo = new FileInfo();
                // filePath is filled from the item's fileName field, while fileName comes from
                // getName().
                fileInfo.filePath = item.fileName;
                fileInfo.uuid = item.uuid;
                fileInfo.fileType = group.type;
                fileInfo.fileSize = item.getSize();
                fileInfo.fileName = item.getName();
                ShareTaskQueue.totalSize += fileInfo.fileSize;
                Bitmap bitmap = item.getThumbnail();
                if (bitmap != null) {
                    fileInfo.thumbString = FileUtil.bitmapToBase64(bitmap);
                }
                String result = JSON.toJSONString(fileInfo);
                try {
                    outputStream.write(ByteUtils.toLengthPrefixedBytes(result));
                    outputStream.flush();
                    System.out.println("发送文件目录success  " + result);
                } catch (Exception e) {
                    System.out.println("发送文件目录failed  " + result);
                }
            }
        }
    }

}
