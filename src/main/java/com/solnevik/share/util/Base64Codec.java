/*
 * Converts bytes to Base64 text with the standard alphabet and '=' padding, and back again. encode
 * packs each three bytes into a 24-bit group and writes four characters, with a space after every
 * fifteenth group, then pads one or two leftover bytes. decode skips whitespace between groups,
 * maps each character back to six bits through decodeSextet, and stops at the first padding
 * character.
 */
package com.solnevik.share.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encode(byte[] bytes) {
        int i;
        int len = bytes.length;
        // Only the starting capacity; the buffer grows past it when needed, since the output is
        // about four characters for every three bytes.
        int len2 = len * 3 / 2;
        StringBuffer buf = new StringBuffer(len2);

        int end = len - 3;
        i = 0;
        int n = 0;
        while (i <= end) {
            int d = ((((int) bytes[i]) & 0x0ff) << 16)
                    | ((((int) bytes[i + 1]) & 0x0ff) << 8)
                    | (((int) bytes[i + 2]) & 0x0ff);

            buf.append(ALPHABET[(d >> 18) & 0x3f]);
            buf.append(ALPHABET[(d >> 12) & 0x3f]);
            buf.append(ALPHABET[(d >> 6) & 0x3f]);
            buf.append(ALPHABET[d & 0x3f]);

            i += 3;
            // n counts groups since the last space and reaches 14 on the fifteenth group, so a
            // space follows every 60 characters.
            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }

        // Two leftover bytes give 16 bits, written as three characters and one '='; for example
        // the bytes 'M','a' (0x4D61) become "TWE=".
        if (i == 0 + len - 2) {
            int d = ((((int) bytes[i]) & 0x0ff) << 16)
                    | ((((int) bytes[i + 1]) & 255) << 8);

            buf.append(ALPHABET[(d >> 18) & 0x3f]);
            buf.append(ALPHABET[(d >> 12) & 0x3f]);
            buf.append(ALPHABET[(d >> 6) & 0x3f]);
            buf.append("=");
        } else if (i == 0 + len - 1) {
            int d = (((int) bytes[i]) & 0x0ff) << 16;

            buf.append(ALPHABET[(d >> 18) & 0x3f]);
            buf.append(ALPHABET[(d >> 12) & 0x3f]);
            buf.append("==");
        }

        return buf.toString();
    }

    private static int decodeSextet(char code) {
        if (code >= 'A' && code <= 'Z')
            return code - 'A';
        if (code >= 'a' && code <= 'z')
            return code - 'a' + 26;
        if (code >= '0' && code <= '9')
            return code - '0' + 26 + 26;
        switch (code) {
            case '+':
                return 62;

            case '/':
                return 63;

            // '=' maps to 0 so a padded group can still be assembled; decodeTo stops before
            // writing the bytes that the padding stands for.
            case '=':
                return 0;
        }

        throw new RuntimeException("unexpected code: " + code);
    }

    public static byte[] decode(String s) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // Skips any character at or below a space, such as the spaces encode inserts and line
            // breaks, but only between four-character groups.
            while (i < len && s.charAt(i) <= ' ')
                i++;
            if (i == len)
                break;
            // Needs four characters from i; a shorter trailing group throws
            // StringIndexOutOfBoundsException, and a character outside the alphabet throws from
            // decodeSextet.
            int tri = (decodeSextet(s.charAt(i)) << 18)
                    + (decodeSextet(s.charAt(i + 1)) << 12)
                    + (decodeSextet(s.charAt(i + 2)) << 6)
                    + (decodeSextet(s.charAt(i + 3)));
            out.write((tri >> 16) & 255);
            // '=' in the third place means the group holds one byte, and '=' in the fourth place
            // means two; either one ends decoding, so nothing after the padding is read.
            if (s.charAt(i + 2) == '=')
                break;
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;
            out.write(tri & 255);

            i += 4;
        }
    }
}
