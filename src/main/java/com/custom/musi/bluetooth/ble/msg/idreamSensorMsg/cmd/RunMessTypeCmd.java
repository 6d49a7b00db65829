/*
 * Adds nothing to BaseIdreamCmdMsg; only its type sets it apart.
 */
package com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd;

import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.BaseIdreamCmdMsg;

public class RunMessTypeCmd extends BaseIdreamCmdMsg {
}
