/*
 * Tracks one outstanding device command at a time and reports its outcome through SendCallBack.
 * send reports onFailure when the Bluetooth service is missing or not connected; otherwise, if no
 * timer is armed, it records the command, resets the counters and starts a five-second
 * CountDownTimer. cmdResult handles replies for the matching command, and onFinish reports a
 * timeout. A non-null countTimer marks a command in flight, so each path that ends the wait
 * cancels and nulls it before the next send can arm one.
 */
package com.custom.musi.protocal;

import android.os.CountDownTimer;

import com.custom.musi.bluetooth.BluetoothService;
import com.custom.musi.bluetooth.BluetoothTool;

public class CmdSendCheck {
    private int currentCmd;
    private int type;
    private int[] value;
    private String msg;
    private int cmdCount = 0;
    private boolean isSuccess = false;
    /**
     * Ceiling for cmdCount: checkInit ends the wait once cmdCount reaches it, and setMaxCmdCount
     * keeps it at least 1.
     */
    private int maxCmdCount = 4;
    private CountDownTimer countTimer = null;
    private SendCallBack sendCallBack;


    public CmdSendCheck() {
    }

    public void send(int cmd, int type, int[] values, String msg) {
        // No service counts as not connected
        int conState = BluetoothTool.bluetoothService != null ? BluetoothTool.bluetoothService.getState() : 0;
        if (conState != BluetoothService.STATE_CONNECTED) {
            if (sendCallBack != null) {
                sendCallBack.onFailure();
            }
        } else {
            // A send made while a timer is still armed is dropped with no callback at all.
            if (countTimer == null) {
                currentCmd = cmd;
                this.type = type;
                this.value = values;
                this.msg = msg;
                cmdCount = 0;
                isSuccess = false;
                // Ticks every second for five seconds; a reply handled by cmdResult cancels the
                // timer, and otherwise onFinish reports a timeout.
                countTimer = new CountDownTimer(5000, 1000) {

                    @Override
                    public void onTick(long p) {
                        checkInit();
                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }
                };
                countTimer.start();

            }
        }
    }

    /**
     * Frames the fields with ProtocolTool.getPACKAGE and writes the bytes; with no service the
     * call does nothing.
     */
    public static void blueWrite(int COMM, int FLAG, int DATA_KEY, int[] values) {
        String pkg_hex = ProtocolTool.getPACKAGE(COMM, FLAG, DATA_KEY, values);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(HexUtils.HexStrToBytes(pkg_hex));
        }
    }

    /**
     * Runs on each tick. Cancelling here also stops onFinish, so this path ends the wait with no
     * callback; for example, setCmdCount(4) with the default maximum of 4 ends it on the next
     * tick.
     */
    private void checkInit() {
        if (isSuccess || cmdCount >= maxCmdCount) {
            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;
            }
        }
    }


    public void cmdResult(int cmd, int flg) {
        if (cmd == currentCmd) {
            // Replies are ignored when the id differs, cmdCount is past the maximum or no timer is
            // armed, so a reply after the timeout reports nothing.
            if (cmdCount <= maxCmdCount) {
                if (countTimer != null) {
                    if (flg == ProtocolTool.FLAG_SUCCESS) {
                        isSuccess = true;
                        if (sendCallBack != null) {
                            sendCallBack.onSuccess();
                        }
                    } else {
                        isSuccess = false;
                        if (sendCallBack != null) {
                            sendCallBack.onFailure();
                        }
                    }
                    // Cancelling stops onFinish, so a failed reply yields one onFailure, not a
                    // second one for the timeout.
                    if (countTimer != null) {
                        countTimer.cancel();
                        countTimer = null;
                    }
                }
            }

        }
    }

    private void finish() {
        if (!isSuccess) {
            // 走到此处证明超时
            if (countTimer != null) {
                // Nulling the finished timer lets the next send arm a new one.
                countTimer.cancel();
                countTimer = null;
            }
            if (sendCallBack != null) {
                sendCallBack.onFailure();
            }
        }
    }

    public SendCallBack getSendCallBack() {
        return sendCallBack;
    }

    public void setSendCallBack(SendCallBack sendCallBack) {
        this.sendCallBack = sendCallBack;
    }

    public int getCmdCount() {
        return cmdCount;
    }

    public void setCmdCount(int cmdCount) {
        this.cmdCount = cmdCount;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getMaxCmdCount() {
        return maxCmdCount;
    }

    public void setMaxCmdCount(int maxCmdCount) {
        if (maxCmdCount < 1) {
            this.maxCmdCount = 1;
        } else {
            this.maxCmdCount = maxCmdCount;
        }

    }

    public int getCurrentCmd() {
        return currentCmd;
    }

    public void setCurrentCmd(int currentCmd) {
        this.currentCmd = currentCmd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getValue() {
        return value;
    }

    public void setValue(int[] value) {
        this.value = value;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * With no callback set, every outcome passes silently.
     */
    public interface SendCallBack {
        void onSuccess();

        void onFailure();
    }
}
