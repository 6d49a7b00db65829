package com.custom.musi.bluetooth.ble.msg;

import com.custom.musi.protocal.ProtocolTool;

import java.io.ByteArrayOutputStream;

public class Protocol {

    /**
     * The bytes of msg[offset, offset + length) with DataUtil.base2Good's escaping undone:
     * 0x5E 0x4D gives 0x4E and 0x5E 0x5D gives 0x5E.
     */
    public static byte[] unescapeMsg(byte[] msg, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            // A 0x5E at the end, or one followed by any other byte, is copied unchanged; 5E 4D 01
            // gives 4E 01.
            if (msg[i] == ProtocolTool.BYTE_CHANGE && i + 1 < end && msg[i + 1] == 0x4D) {
                out.write(ProtocolTool.STX);
                i++;
            } else if (msg[i] == ProtocolTool.BYTE_CHANGE && i + 1 < end && msg[i + 1] == 0x5D) {
                out.write(ProtocolTool.BYTE_CHANGE);
                i++;
            } else {
                out.write(msg[i]);
            }
        }
        return out.toByteArray();
    }
}
