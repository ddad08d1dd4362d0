/*
 * Converts between hex text and byte arrays in both directions, two uppercase digits per byte.
 */
package com.torrodor.pprobot.other;

import java.util.Locale;

/**
 *    desc   : 十六进制字符串与字节数组互转
 */
public final class HexUtil {

    /** "A55A01" -> {0xA5, 0x5A, 0x01}; spaces are ignored */
    public static byte[] hex2Bytes(String hex) {
        String text = hex.replace(" ", "");
        // Two digits make one byte, so an odd last digit is not read: "A5F" gives one byte.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values above 7F wrap through the cast, so "A5" gives -91; a non-hex character makes
            // parseInt throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** {0xA5, 0x5A, 0x01} -> "A55A01" */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns the signed byte into 0 to 255, so -91 prints as A5 and not as a
            // negative number.
            builder.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
