/*
 * Stand-in for the beacon scan SDK (com.minew.beacon), which no registry serves.
 */
package com.minew.beacon;

public enum BluetoothState {
    BluetoothStateNotSupported,
    BluetoothStatePowerOff,
    BluetoothStatePowerOn
}
