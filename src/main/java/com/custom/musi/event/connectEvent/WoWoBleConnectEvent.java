/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.custom.musi.event.connectEvent;

public class WoWoBleConnectEvent {
}
