package com.custom.musi.bluetooth.ble.msg.idreamSensorMsg;

import com.custom.musi.bluetooth.ble.msg.base.BaseSensorMsg;

/**
 * A command message of the head massager; the subclasses name the command ids.
 */
public class BaseIdreamCmdMsg extends BaseSensorMsg {
}
