/*
 * Holds one parsed request: the socket to answer on, the request path, and a header map filled
 * through putHeader. Handlers read the socket and path back through the getters.
 */
package app.share.http;

import java.net.Socket;
import java.util.HashMap;

public class HttpRequest {

    private Socket socket;
    private String path;
    private HashMap<String, String> headers = new HashMap<String, String>();

    public Socket getSocket() {
        return socket;
    }

    public String getPath() {
        return path;
    }

    public HttpRequest() {
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

}
