/*
 * Keeps one classic Bluetooth serial link: connect() starts a ConnectThread, whose socket goes
 * through connected() to a ConnectedThread that reads frames and writes bytes. All fields change
 * under this object's lock. Both threads report through connected() or failed(), which ignore any
 * thread that is no longer current, so a cancelled link cannot overwrite a newer one. States and
 * frames reach the current handler as Messages.
 */
package com.custom.musi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.custom.musi.protocal.DataUtil;
import com.custom.musi.protocal.ProtocolTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import timber.log.Timber;

/**
 * Classic Bluetooth link to the massager over an SPP RFCOMM socket. It reports to its handler:
 * what 2 with the state in arg1, what 1 with one received frame, what 6 with the bytes written.
 */
public class BluetoothService {
    /**
     * The what codes; MESSAGE_READ carries the frame length in arg1 and the bytes in obj, and
     * MESSAGE_WRITE carries the written bytes in obj.
     */
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_STATE_CHANGE = 2;
    public static final int MESSAGE_WRITE = 6;

    public static final int STATE_NONE = 10;
    public static final int STATE_CONNECTING = 20;
    public static final int STATE_CONNECTED = 30;
    public static final int STATE_LOST = 40;
    public static final int STATE_FAILED = 50;

    /**
     * The well-known Serial Port Profile UUID for the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Name of the device followed by its 17-character address.
     */
    public String connectedDeviceInfo;

    /**
     * Volatile because reader threads post through it while changeHandler may swap it on another
     * thread.
     */
    private volatile Handler handler;
    private int state = STATE_NONE;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothService(Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized void changeHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Drops any link and connects to the device. The boolean asks for an authenticated link;
     * the massager pairs either way, so the same SPP socket serves both.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure, BluetoothAdapter adapter) {
        // The old threads' sockets are closed here; their later failures are ignored because they
        // are no longer current.
        cancelThreads();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        connectedDeviceInfo = device.getName() + device.getAddress();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // Set inside the lock, so connected() or failed() from the new thread, which also need the
        // lock, always come after CONNECTING.
        setState(STATE_CONNECTING);
    }

    /**
     * Drops the bytes unless connected; the blocking write runs outside the lock so it does not
     * hold up connects or stops.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, ConnectThread from) {
        // A connect that ended after being cancelled or replaced is stale, so its socket goes
        // unused.
        if (connectThread != from) {
            return;
        }
        connectThread = null;
        try {
            connectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            Timber.e(e, "no streams");
            setState(STATE_FAILED);
            return;
        }
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    private synchronized void failed(Thread from, int failState) {
        // Only the current thread may report; clearing both fields ends the whole link.
        if (from == connectThread || from == connectedThread) {
            connectThread = null;
            connectedThread = null;
            setState(failState);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until linked; a close from cancel() makes it throw, and failed() then
                // ignores this thread.
                socket.connect();
            } catch (IOException e) {
                Timber.e(e, "connect failed");
                failed(this, STATE_FAILED);
                return;
            }
            connected(socket, this);
        }

        void cancel() {
            interrupt();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Timber.e(e, "close failed");
            }
        }
    }

    /**
     * The frame as it came off the link, un-escaped; null when its checksum is wrong.
     */
    private static byte[] toBase(byte[] good) {
        // Bytes are sign-extended, so 0xFF becomes -1, and byteValue() below restores them; the
        // result is read back from this same list after good2Base has checked it.
        ArrayList<Integer> byteDatas = new ArrayList<>();
        for (byte b : good) {
            byteDatas.add((int) b);
        }
        if (!new DataUtil().good2Base(byteDatas)) {
            return null;
        }
        byte[] base = new byte[byteDatas.size()];
        for (int i = 0; i < base.length; i++) {
            base[i] = byteDatas.get(i).byteValue();
        }
        return base;
    }

    /**
     * Reads the link and hands on each frame, from one 0x4E to the next, un-escaped and with a
     * good checksum; bytes between frames are dropped.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            // Stays empty until an STX arrives, so bytes outside a frame are dropped.
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    for (int i = 0; i < count; i++) {
                        // An STX after two or more buffered bytes closes the frame: STX 01 STX
                        // emits three bytes, and the closing STX does not start the next frame.
                        if (buffer[i] == ProtocolTool.STX && frame.size() > 1) {
                            frame.write(buffer[i]);
                            byte[] base = toBase(frame.toByteArray());
                            if (base != null) {
                                handler.obtainMessage(MESSAGE_READ, base.length, -1, base).sendToTarget();
                            }
                            frame.reset();
                        } else if (buffer[i] == ProtocolTool.STX) {
                            frame.reset();
                            frame.write(buffer[i]);
                        } else if (frame.size() > 0) {
                            frame.write(buffer[i]);
                        }
                    }
                }
            } catch (IOException e) {
                Timber.e(e, "read failed");
            }
            // Reached on end of stream or a read error, including a close from cancel(); only the
            // current reader sets STATE_LOST.
            failed(this, STATE_LOST);
        }

        void write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
                handler.obtainMessage(MESSAGE_WRITE, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                // A failed write is only logged; the state stays as it was.
                Timber.e(e, "write failed");
            }
        }

        void cancel() {
            interrupt();
            try {
                socket.close();
            } catch (IOException e) {
                Timber.e(e, "close failed");
            }
        }
    }
}
