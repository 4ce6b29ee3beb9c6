/*
 * Callback pair through which FileSender and FileReceiver report a handshake that completed or
 * ended.
 */
package app.share.wifi;

public interface TransferListener {
    void onSuccess();

    void onFailure();
}
