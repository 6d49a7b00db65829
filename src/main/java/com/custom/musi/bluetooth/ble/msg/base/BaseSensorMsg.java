package com.custom.musi.bluetooth.ble.msg.base;

/**
 * A message to or from a device with sensors.
 */
public class BaseSensorMsg extends PackageMsg {
}
