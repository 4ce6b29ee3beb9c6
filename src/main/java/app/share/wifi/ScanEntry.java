/*
 * Pairs a Wi-Fi scan result with the media info tied to it.
 */
package app.share.wifi;

import android.net.wifi.ScanResult;

import app.share.item.MediaInfo;

public class ScanEntry {
    public ScanResult scanResult;//扫描的热点信息
    public MediaInfo info;
}
