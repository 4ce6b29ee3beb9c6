/*
 * Reads the command socket on a background thread. It gathers bytes into a buffer and cuts them
 * into length-prefixed JSON frames that become Message objects for the listener. When the stream
 * ends or any error occurs, it reports a synthetic type -10 message so the owner learns the
 * channel dropped.
 */
package app.socket.relay.wire;

import app.share.wifi.ByteUtils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketReader implements Runnable {

    // 接收服务器数据
    MessageListener listener;

    private final Socket socket;

    /**
     * Cleared by close or when run exits; only checked between reads, since read blocks until
     * close shuts the socket.
     */
    public boolean running = true;

    public SocketReader(Socket socket) {
        this.socket = socket;
    }

    public void setListener(MessageListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        try {
            while (running) {
                if(socket == null) break;
                if(socket.isClosed()) break;
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Frames can arrive split or several at once, so bytes accumulate in out and
                // parseFrames consumes only complete frames, leaving partial ones for the next
                // read.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    parseFrames(out); // 每次读取后尝试提取帧
                }
                out.close();
                // End of stream: the peer has closed the connection.
                break;
            }
        } catch(Exception e) {}
        // Reached after end of stream, a read error, a bad frame length or close, and in each case
        // the listener gets a type -10 with no uuid.
        running = false;
        System.out.println("通道测试   断开");
        if(listener != null) {
            Message message = new Message();
            message.type = -10;
            listener.onMessage(message);
        }
    }

    /**
     * Each frame is a 4-byte length followed by that many JSON bytes; with 4 + 10 + 3 bytes
     * buffered and length 10, one message is parsed and the 3 leftover bytes stay for later.
     */
    private void parseFrames(ByteArrayOutputStream buffer) throws IOException {
        byte[] data = buffer.toByteArray();
        if (data.length <= 4) return;
        // 提取长度头
        byte[] lengthBytes = new byte[4];
        System.arraycopy(data, 0, lengthBytes, 0, 4);
        int packetLength = ByteUtils.bytesToInt(lengthBytes);
        if (packetLength < 0) {
            // The exception ends run, which then reports the -10 disconnect.
            throw new IOException("Invalid frame length: " + packetLength);
        }
        // 检查是否有完整消息
        if (data.length - 4 < packetLength) return;
        // 提取消息体
        ByteArrayOutputStream msgBuffer = new ByteArrayOutputStream();
        msgBuffer.write(data, 4, packetLength);
        // Decoded with the platform default charset.
        String json = msgBuffer.toString();
        try {
            Message message = JSON.parseObject(json, Message.class);
            if (listener != null) listener.onMessage(message);
        } catch (Exception e) {}
        // 清空已处理数据
        buffer.reset();
        // 若剩余数据仍可能包含新帧，递归解析
        if (data.length - 4 > packetLength) {
            buffer.write(data, 4 + packetLength, data.length - 4 - packetLength);
            parseFrames(buffer);
        }
    }

    public void close() {
        this.running = false;
        try {
            if(socket != null) socket.close();
        } catch (Exception e){}
    }
}
