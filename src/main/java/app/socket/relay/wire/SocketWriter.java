/*
 * Sends queued command messages on its own thread: enqueue adds to an outbox and wakes the thread,
 * which writes each message as length-prefixed JSON in arrival order until the socket closes, a
 * write fails or close is called.
 */
package app.socket.relay.wire;

import app.share.wifi.ByteUtils;

import com.alibaba.fastjson.JSON;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class SocketWriter extends Thread {
    private final Socket socket;
    /**
     * Synchronized because enqueue runs on caller threads while run removes on the writer thread.
     */
    private List<Message> outbox = Collections.synchronizedList(new ArrayList<>());
    private boolean running = true;

    public SocketWriter(Socket socket) {
        this.socket = socket;
    }

    public void enqueue(Message message) {
        this.outbox.add(message);
        LockSupport.unpark(this);
    }

    public boolean isRunning(){
        return running;
    }

    @Override
    public void run() {
        while (running) {
            if(socket == null) break;
            if(socket.isClosed()) break;
            try {
                // The thread sleeps until enqueue or close unparks it; the second check covers
                // wakeups with nothing to send, such as from close or a spurious return.
                if(this.outbox.isEmpty()) LockSupport.park();
                if(this.outbox.isEmpty()) continue;
                Message message = this.outbox.remove(0);
                OutputStream out = socket.getOutputStream();
                // Same framing that SocketReader expects on the other end.
                out.write(ByteUtils.toLengthPrefixedBytes(JSON.toJSONString(message)));
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Any send failure stops the writer for good; TcpServer reads this through
                // isWriterActive to detect a dead link.
                this.running = false;
            }
        }
        this.running = false;
    }

    public void close() {
        this.running = false;
        LockSupport.unpark(this);
        try {
            if(socket != null) socket.close();
        } catch (Exception e){
        }
    }
}
