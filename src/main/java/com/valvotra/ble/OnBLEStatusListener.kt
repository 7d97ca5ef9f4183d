/*
 * Callbacks a service client receives for readiness, incoming data and setup errors.
 */
package com.valvotra.ble

interface OnBLEStatusListener {
    fun onReadyDescriptor()
    fun onBLERead(data: ByteArray)
    fun onBLEError(e: Exception)
}
