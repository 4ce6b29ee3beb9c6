/*
 * Measures the bytes under a path, adding up files recursively when the path is a directory, and
 * turns byte counts into scaled numbers or short labels. getSizeInUnit sums the sizes through
 * getDirectorySize and getFileLength, then convertSize scales and rounds the total. formatSize is
 * separate and takes a byte count directly.
 */
package com.solnevik.share.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * unit is 1 for bytes, 2 for KB, 3 for MB, 4 for GB, each rounded to two decimals. Any other
     * value returns 0.
     */
    public static double getSizeInUnit(String filePath, int unit) {
        File f = new File(filePath);
        long size = 0;
        try {
            if (f.isDirectory()) {
                size = getDirectorySize(f);
            } else {
                size = getFileLength(f);
            }
        } catch (Exception e) {
            // If measuring throws, size keeps its starting 0, so the caller gets 0 and not a
            // partial sum.
            e.printStackTrace();
        }
        return convertSize(size, unit);
    }

    private static long getDirectorySize(File f) throws Exception {

        long size = 0;
        File flist[] = f.listFiles();
        // listFiles returns null when the directory can't be read, so an unreadable directory
        // counts as 0, the same as an empty one.
        if (flist == null || flist.length == 0) {
            return 0;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    private static long getFileLength(File f) throws Exception {
        // A file that doesn't exist counts as 0 bytes.
        return f.exists() ? f.length() : 0;
    }

    public static String formatSize(double size) {
        // "#" drops the fraction, and DecimalFormat rounds half-even, so 1536 bytes gives "2KB"
        // and 2560 also gives "2KB"; this uses the default locale.
        DecimalFormat df = new DecimalFormat("#");
        String fileSizeString = "";
        if (size < 0) {
            fileSizeString = "";
        } else if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format(size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format(size / 1024) + "KB";
        } else if (size < 1073741824) {
            // MB and GB keep two decimals, so 1572864 bytes gives "1.50MB".
            fileSizeString = new DecimalFormat("#.00").format(size / 1048576) + "MB";
        } else {
            fileSizeString = new DecimalFormat("#.00").format(size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    private static double convertSize(long size, int unit) {
        double result = 0;
        // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the formatted
        // text even where the default locale uses a comma.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        switch (unit) {
            case 1:
                // Rounding is done by formatting to "#.00" and parsing back: 1572864 with unit
                // 3 gives 1.5.
                result = Double.valueOf(df.format((double) size));
                break;
            case 2:
                result = Double.valueOf(df.format((double) size / 1024));
                break;
            case 3:
                result = Double.valueOf(df.format((double) size / 1048576));
                break;
            case 4:
                result = Double.valueOf(df.format((double) size / 1073741824));
                break;
            default:
                break;
        }
        return result;
    }
}
