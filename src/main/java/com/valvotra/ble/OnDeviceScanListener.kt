/*
 * Callbacks for reporting a found Bluetooth device and requesting a scan stop.
 */
package com.valvotra.ble

import android.bluetooth.BluetoothDevice

interface OnDeviceScanListener {
    fun onScanCompleted(device: BluetoothDevice)
    fun stopScanListener(stop: Boolean)
}
