/*
 * Marker interface with no methods, handed to BleScanDriver.attach.
 */
package app.bluetooth;

public interface BleHost {
}
