/*
 * Callback that readers and connectors use to pass each received or locally generated command
 * message up the chain.
 */
package app.socket.relay.wire;

public interface MessageListener {
    void onMessage(Message message);
}
