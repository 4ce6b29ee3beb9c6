/*
 * Shared base of both command endpoints. Once a socket exists, a SocketWriter thread sends queued
 * messages and a SocketReader on a single-thread executor feeds received messages into onMessage,
 * which forwards them to the listener. Subclasses create the socket and may override onHandshake.
 */
package app.socket.relay.wire;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseConnector implements Runnable, MessageListener{

    public ExecutorService executor;
    // 接收到的消息
    MessageListener listener;

    private SocketWriter writer;
    private SocketReader reader;

    public BaseConnector() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void setListener(MessageListener l) {
        this.listener = l;
    }

    public void startWriter(Socket socket) {
        // Only the first call creates a writer; later calls, even with another socket, are
        // ignored.
        if(writer != null) return;
        writer = new SocketWriter(socket);
        writer.start();
    }

    public void startReader(Socket socket) {
        if(reader != null) return;
        reader = new SocketReader(socket);
        reader.setListener(this);
        executor.execute(reader);
    }

    public boolean isWriterActive() {
        if(writer == null) return false;
        return writer.isRunning();
    }

    public void close() {
        if(writer != null) writer.close();
        if(reader != null) {
            reader.close();
            reader.setListener(null);
        }
        // shutdown lets the reader task run on; closing its socket above is what ends its blocking
        // read.
        executor.shutdown();
    }

    public void sendMessage(Message msg) {
        // Before startWriter has run, messages are dropped rather than queued.
        if(writer != null) writer.enqueue(msg);
    }

    @Override
    public void onMessage(Message message) {
        if(listener != null) listener.onMessage(message);
        // 101: handshake
        if (message.type==101){
            onHandshake();
        }
    }

    public void onHandshake(){
    }
}
