/*
 * Common contract for starting, observing and closing a Wi-Fi hotspot.
 */
package app.hotspot;

public interface HotspotController {

    void start();

    void setListener(HotspotListener listener);

    void close();
}
