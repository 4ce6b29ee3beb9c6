/*
 * Command-channel server on port 8083 that accepts one connection and starts the shared writer and
 * reader on it. It then sends a -100 heartbeat every 2 seconds. The peer echoes each heartbeat,
 * and onMessage records when the echo arrived. checkHeartbeat reports a -10 to the listener if the
 * writer has stopped or no echo came for over 5 seconds, and a 101 handshake stops the timer.
 */
package app.socket.relay.wire;

import android.os.SystemClock;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class TcpServer extends BaseConnector {

    private ServerSocket serverSocket;

    // Declare the timer that calls checkHeartbeat every 2 seconds
    private Timer heartbeatTimer;
    // Store the last received heartbeat time
    private long lastMessageTime;

    public TcpServer() {
        heartbeatTimer = new Timer();
        lastMessageTime = -1;
    }

    /**
     * First check 2 s after the connection is accepted, then every 2 s.
     */
    private void scheduleHeartbeat() {
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkHeartbeat();
            }
        }, 2000, 2000);
    }

    @Override
    public void onMessage(Message message) {
        super.onMessage(message);
        if(message.type == -100) {
            lastMessageTime = SystemClock.elapsedRealtime(); // Record last heartbeat time
        }
    }

    @Override
    public void onHandshake() {
        super.onHandshake();
        // A cancelled Timer cannot be scheduled again, so after a handshake no heartbeats or
        // timeout checks run for the rest of this object's life.
        heartbeatTimer.cancel();
    }

    public void checkHeartbeat() {
        if (serverSocket==null){
            return;
        }
        // lastMessageTime stays -1 until the first echo, so the timeout only applies after one
        // reply; e.g. last echo at 10,000 ms and now 15,200 ms gives 5,200 > 5,000 and reports
        // -10.
        if (!isWriterActive() || (lastMessageTime!= -1 && SystemClock.elapsedRealtime() - lastMessageTime > 5000)) {
            try {
                heartbeatTimer.cancel();
            }catch (Exception e){

            }
            Message message = new Message();
            message.type = -10;
            // The -10 reaches the listener as a disconnect; with the timer cancelled, no further
            // checks follow.
            if (listener != null) listener.onMessage(message);
            return;
        }
        if (!isWriterActive()) { // Check if connection is still alive
            Message message = new Message();
            message.type = -10;
            if (listener != null) listener.onMessage(message);
            return;
        }
        // heartbeat
        Message message = new Message();
        message.type = -100;
        sendMessage(message);
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(8083);
            // Only one connection is accepted, and heartbeats start after it, so checkHeartbeat
            // never runs before a peer connects.
            Socket socket = serverSocket.accept();
            startWriter(socket);
            startReader(socket);
            scheduleHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void close() {
        super.close();
        // Stops the heartbeat timer in case no handshake cancelled it.
        heartbeatTimer.cancel();

        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
