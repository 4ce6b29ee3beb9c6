/*
 * Command-channel client that connects to the given host and port and starts the shared writer and
 * reader on the new socket.
 */
package app.socket.relay.wire;

import java.net.Socket;

public class TcpClient extends BaseConnector {

    private final String host;
    private final int port;
    Socket socket;

    public TcpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Runs on the caller's thread; a failed connect only prints the error and leaves no writer, so
     * later sendMessage calls are dropped.
     */
    @Override
    public void run() {
        try {
            socket = new Socket(host, port);
            startWriter(socket);
            startReader(socket);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
