/*
 * Converts between ints and 4-byte big-endian arrays and builds length-prefixed string frames. It
 * also holds four shared single-thread executors, and each one runs its tasks one at a time in
 * submission order.
 */
package app.share.wifi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ByteUtils {
    static {
        Executors.newFixedThreadPool(5);
    }
    public static Executor ioExecutor = Executors.newSingleThreadExecutor();
    public static Executor sendExecutor = Executors.newSingleThreadExecutor();
    public static Executor receiveExecutor = Executors.newSingleThreadExecutor();
    public static Executor scanExecutor = Executors.newSingleThreadExecutor();

    /**
     * Reads b[0] as the most significant byte and needs at least four bytes; for example,
     * {0,0,1,44} gives 300.
     */
    public static int bytesToInt(byte[] b) {
        return ((b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF));
    }

    /**
     * The frame is the 4-byte length of the encoded bytes (platform default charset), followed by
     * those bytes, so "abc" gives {0,0,0,3,'a','b','c'}.
     */
    public static byte[] toLengthPrefixedBytes(String string) {
        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] strBytes = string.getBytes();
            baos.write(intToBytes(strBytes.length));
            baos.write(strBytes);
            result = baos.toByteArray();
        } catch (IOException e) {
            result = new byte[0];
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Inverse of bytesToInt, with the most significant byte first, so 300 gives {0,0,1,44}.
     */
    public static byte[] intToBytes(int length) {
        byte[] result = new byte[4];
        result[0] = (byte) ((length & 0xFF000000) >> 24);
        result[1] = (byte) ((length & 0x00FF0000) >> 16);
        result[2] = (byte) ((length & 0x0000FF00) >> 8);
        result[3] = (byte) ((length & 0x000000FF));
        return result;
    }
}
