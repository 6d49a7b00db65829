/*
 * Converts protocol frames between raw and escaped forms. The two base2Good overloads replace each
 * delimiter value and escape byte lying between the first and last byte with a two-byte sequence,
 * and good2Base undoes this in place on a list and then checks the frame's checksum.
 */
package com.custom.musi.protocal;

import java.util.ArrayList;
import java.util.Arrays;

public class DataUtil {

    /**
     * base to good
     */
    public static byte[] base2Good(byte[] bytes) {
        // Leaves room for every body byte to be escaped; only the bytes written are returned.
        byte[] cachBytes = new byte[bytes.length * 2];
        int index = 0;
        for (int i = 0, len = bytes.length; i < len; i++, index++) {
            // The first and last bytes are the delimiters and stay raw; any other STX becomes
            // BYTE_CHANGE then 77, and any BYTE_CHANGE becomes BYTE_CHANGE then 93, checksum
            // included. Example: 4E 01 4E 5E 4E becomes 4E 01 5E 4D 5E 5D 4E, seven bytes.
            if (i == 0 || i == (bytes.length - 1)) {
                cachBytes[index] = bytes[i];
                continue;
            }
            if (bytes[i] == ProtocolTool.STX) {
                cachBytes[index] = ProtocolTool.BYTE_CHANGE;
                cachBytes[++index] = 77;
            } else if (bytes[i] == ProtocolTool.BYTE_CHANGE) {
                cachBytes[index] = ProtocolTool.BYTE_CHANGE;
                cachBytes[++index] = 93;
            } else {
                cachBytes[index] = bytes[i];
            }
        }
        // index grows once per input byte and once more per escape, so it equals the count of
        // bytes written; empty input gives an empty array.
        return Arrays.copyOf(cachBytes, index);
    }

    /**
     * base to good
     */
    public static int[] base2Good(int[] bytes) {
        // Same escaping as the byte version, with the same room and trimmed result.
        int[] cachBytes = new int[bytes.length * 2];
        int index = 0;
        for (int i = 0, len = bytes.length; i < len; i++, index++) {
            if (i == 0 || i == (bytes.length - 1)) {
                cachBytes[index] = bytes[i];
                continue;
            }
            if (bytes[i] == ProtocolTool.STX) {
                cachBytes[index] = ProtocolTool.BYTE_CHANGE;
                cachBytes[++index] = 77;
            } else if (bytes[i] == ProtocolTool.BYTE_CHANGE) {
                cachBytes[index] = ProtocolTool.BYTE_CHANGE;
                cachBytes[++index] = 93;
            } else {
                cachBytes[index] = bytes[i];
            }
        }
        return Arrays.copyOf(cachBytes, index);
    }

    /**
     * good to base
     */
    public boolean good2Base(ArrayList<Integer> byteDatas) {
        boolean result = true;
        int CHKSUM = 0x00;
        int length = byteDatas.size();
        for (int index = 0; index < length; index++) {
            // Each escape pair collapses into one value in place, so the caller's list changes and
            // length drops by one per pair.
            if (byteDatas.get(index) == ProtocolTool.BYTE_CHANGE && byteDatas.get(index + 1) == 77) {
                byteDatas.remove(index);
                byteDatas.remove(index);
                byteDatas.add(index, ProtocolTool.STX);
                length--;
            }
            if (byteDatas.get(index) == ProtocolTool.BYTE_CHANGE && byteDatas.get(index + 1) == 93) {
                byteDatas.remove(index);
                byteDatas.remove(index);
                byteDatas.add(index, ProtocolTool.BYTE_CHANGE);
                length--;
            }

            // The sum covers elements after the first and before the checksum slot, the same range
            // getCHKSUM adds when a frame is built.
            if (index > 0 && index < length - 2) {
                CHKSUM += byteDatas.get(index);
            }
        }
        // The inverted sum is narrowed to a signed byte and compared with the element just before
        // the last.
        byte chksum = (byte) (~CHKSUM);
        if (chksum != byteDatas.get(length - 2)) {
            result = false;
        }
        return result;
    }
}
