/*
 * Converts between bytes and uppercase hexadecimal text through static methods that keep no state.
 */
package com.custom.musi.protocal;

public class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * "4E01" gives {0x4E, 0x01}; a trailing odd digit is ignored.
     */
    public static byte[] HexStrToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed in base 16 and then narrowed, so "FF" gives -1 as a signed byte;
            // a non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Two hex digits for the low byte of each value.
     */
    public static String encodeHexS(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            sb.append(encodeHex((byte) value));
        }
        return sb.toString();
    }

    /**
     * Keeps only the low eight bits: 300 (0x12C) gives 44 (0x2C).
     */
    public static byte int2byte(int value) {
        return (byte) value;
    }

    public static String BinaryToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(encodeHex(b)).append(' ');
        }
        // trim removes the trailing space, and an empty array gives an empty string.
        return sb.toString().trim();
    }

    public static String encodeHex(byte b) {
        // The shift sign-extends, so the mask is needed: for (byte) 0xF3, b >> 4 is -1, and & 0x0F
        // turns it into 15, giving "F3".
        return new String(new char[]{DIGITS[(b >> 4) & 0x0F], DIGITS[b & 0x0F]});
    }
}
