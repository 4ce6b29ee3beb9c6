/*
 * Callback that receives hotspot network details as a MediaItem.
 */
package app.hotspot;

import app.loader.MediaItem;

public interface HotspotListener {
    void onHotspotInfo(MediaItem item);
}
