/*
 * Stand-in for the head massager on the far end of a classic Bluetooth (SPP) link. The device
 * can't be had here, so this plays it on Robolectric's RFCOMM socket pipes: it records the frames
 * the app writes, answers the 18-byte HELLO handshake with a frame whose device byte is 0x42,
 * sends status frames (data key 0x69) built by ProtocolTool's own framing, and can drop the link.
 * Call pump() from the test thread to let it read and answer.
 */
package com.custom.musi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MassagerStandIn {
    public static final int DEVICE_BYTE = ProtocolTool.DEVICE_HM_MS;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte[] HELLO = {0x4E, -1, -1, -1, -1, -1, 0x01, 0x08, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFB, 0x4E};

    private final ShadowBluetoothSocket socket;
    private final List<byte[]> frames = new ArrayList<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public MassagerStandIn(BluetoothDevice device) throws IOException {
        socket = shadowOf(device.createRfcommSocketToServiceRecord(SPP_UUID));
    }

    /**
     * One frame as ProtocolTool frames and escapes it, from this device.
     */
    public static byte[] frame(int comm, int flag, int key, int... values) {
        int device = ProtocolTool.getDEVICE();
        ProtocolTool.setDEVICE(DEVICE_BYTE);
        byte[] frame = HexUtils.HexStrToBytes(ProtocolTool.getPACKAGE(comm, flag, key, values));
        ProtocolTool.setDEVICE(device);
        return frame;
    }

    /**
     * Reads what the app has written so far, keeps each frame and answers a handshake.
     */
    public void pump() throws IOException {
        InputStream sink = socket.getOutputStreamSink();
        while (sink.available() > 0) {
            int b = sink.read();
            if (b == ProtocolTool.STX && frame.size() > 1) {
                frame.write(b);
                byte[] done = frame.toByteArray();
                frame.reset();
                frames.add(done);
                if (Arrays.equals(done, HELLO)) {
                    send(frame(0x01, ProtocolTool.FLAG_SUCCESS, 0x01, 0, 0, 0, 0, 0, 0, 0, 0));
                }
            } else if (b == ProtocolTool.STX) {
                frame.reset();
                frame.write(b);
            } else if (frame.size() > 0) {
                frame.write(b);
            }
        }
    }

    /**
     * A status report: mode, mp3 status, heating, air mode, minutes left, battery, motor, reserve.
     */
    public void sendStatus(int mode, int mp3, int heating, int air, int time, int battery, int motor, int reserve)
            throws IOException {
        send(frame(ProtocolTool.COMM_RP, ProtocolTool.FLAG_SUCCESS, 0x69, mode, mp3, heating, air, time, battery, motor, reserve));
    }

    public void send(byte[] bytes) throws IOException {
        socket.getInputStreamFeeder().write(bytes);
        socket.getInputStreamFeeder().flush();
    }

    /**
     * Ends the link from the device's side.
     */
    public void drop() throws IOException {
        socket.getInputStreamFeeder().close();
    }

    /**
     * The frames received so far, oldest first.
     */
    public List<byte[]> frames() {
        return frames;
    }
}
