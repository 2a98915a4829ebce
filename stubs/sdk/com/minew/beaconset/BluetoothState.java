/*
 * Stand-in for the beacon SDK (com.minew.beaconset), which no registry serves: only what the app calls.
 */
package com.minew.beaconset;

public enum BluetoothState {
    BluetoothStateNotSupported,
    BluetoothStatePowerOff,
    BluetoothStatePowerOn
}
