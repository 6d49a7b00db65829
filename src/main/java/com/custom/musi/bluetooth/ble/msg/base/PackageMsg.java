package com.custom.musi.bluetooth.ble.msg.base;

import com.custom.musi.bluetooth.ble.msg.Protocol;
import com.custom.musi.protocal.ProtocolTool;

import java.io.IOException;
import java.io.Serializable;

/**
 * A frame from the device: STX, version, device, command, id, flag, data, checksum, EOI.
 */
public class PackageMsg implements Serializable {
    /**
     * The device byte of the frame, for example 0x42.
     */
    public int pDeviceType;

    public void unpacksPackage(byte[] msg) throws IOException {
        // Frames under 9 bytes are rejected. Otherwise the body runs from byte 1 to length-3,
        // without STX, checksum and EOI; a 10-byte frame gives bytes 1 to 7 before un-escaping.
        byte[] body = msg.length < 9 ? new byte[0] : Protocol.unescapeMsg(msg, 1, msg.length - 3);
        if (body.length < 5 || msg[0] != ProtocolTool.STX || msg[msg.length - 1] != ProtocolTool.EOI) {
            throw new IOException("not a frame");
        }
        // body[0] is the version, so body[1] is the device byte, masked to 0 to 255.
        pDeviceType = body[1] & 0xFF;
    }

    /**
     * The device's answer to the handshake has the same layout.
     */
    public void unpacksPackageWithShakeHand(byte[] msg) throws IOException {
        unpacksPackage(msg);
    }
}
