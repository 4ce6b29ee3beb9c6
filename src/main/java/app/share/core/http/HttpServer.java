package app.share.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import app.share.http.HttpRequest;
import app.share.http.LineReader;
import app.share.http.Logger;
import app.share.http.RequestHandler;

/**
 * Small HTTP server. Each request goes to the first handler whose accept(path) is true; that
 * handler writes the response and closes the socket. Requests no handler accepts get a 404.
 */
public class HttpServer {
    private static final String TAG = "HttpServer";

    private final int port;
    private final ArrayList<RequestHandler> handlers = new ArrayList<RequestHandler>();
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public HttpServer(int port) {
        this.port = port;
    }

    public void addHandler(RequestHandler handler) {
        handlers.add(handler);
    }

    /**
     * Binds the port and serves it on a background thread until stop().
     */
    public void start() {
        final ServerSocket socket;
        try {
            socket = new ServerSocket();
            // The caller restarts on the same port right after stop().
            socket.setReuseAddress(true);
            // Bound here, not on the thread, so that a stop() right after always closes a bound
            // socket.
            socket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Logger.log(TAG, "start failed: " + e);
            return;
        }
        serverSocket = socket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (RequestHandler handler : handlers) {
                        handler.onStart();
                    }
                    while (true) {
                        final Socket client = socket.accept();
                        // One thread per connection, so a connection that sends nothing does not
                        // hold up the others.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // stop() closes the socket, which ends accept() here.
                    Logger.log(TAG, "stopped: " + e);
                }
            }
        }, TAG);
        acceptThread.start();
    }

    /**
     * Closes the listening socket and waits for the accept loop to end; does nothing if the
     * server is not running.
     */
    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
                // The port is free again only once the accept() under way has returned.
                acceptThread.join();
            } catch (IOException | InterruptedException e) {
            }
            serverSocket = null;
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // readLine gives null for a blank line and ends the text with \uFFFF at end of stream.
            String line = LineReader.readLine(in);
            if (line == null || line.endsWith("\uFFFF")) {
                return;
            }
            line = line.trim();
            Logger.log(TAG, line);
            String[] parts = line.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            HttpRequest request = new HttpRequest();
            request.setSocket(client);
            request.setPath(path);
            while ((line = LineReader.readLine(in)) != null && !line.endsWith("\uFFFF")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    request.putHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            for (RequestHandler handler : handlers) {
                if (handler.accept(path)) {
                    handler.handle(request);
                    return;
                }
            }
            OutputStream out = client.getOutputStream();
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            out.flush();
        } catch (IOException e) {
            Logger.log(TAG, "request failed: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }
}
