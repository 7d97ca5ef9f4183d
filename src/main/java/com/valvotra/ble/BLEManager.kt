/*
 * Runs timed Bluetooth LE scans and reports each named device whose advertised service UUID
 * matches to one listener, at most once per scan. init must run first to fetch the adapter and
 * scanner. Until then the null-safe calls make scanning do nothing. startScan(true) empties the
 * seen-device list, starts scanning and schedules an automatic stop that also notifies the
 * listener. The scan callback filters results, and checkOverlap records each reported device in
 * deviceList to drop repeats.
 */
package com.valvotra.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log

object BLEManager {
    private var mBluetoothScanner: android.bluetooth.le.BluetoothLeScanner? = null
    private var mOnDeviceScanListener: OnDeviceScanListener? = null
    private var mScanning = false
    private var mBluetoothAdapter: android.bluetooth.BluetoothAdapter? = null
    /**
     * Scan window in milliseconds, so each enabled scan stops itself after four seconds.
     */
    private const val SCAN_PERIOD = 4000L

    /**
     * Devices already reported during the current scan; every startScan empties it.
     */
    private val deviceList = mutableListOf<BluetoothDevice>()

    fun init(context: Context): Boolean {
        mBluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager).adapter
        mBluetoothScanner = mBluetoothAdapter?.bluetoothLeScanner
        return mBluetoothAdapter != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    fun startScan(enable: Boolean) {
        clearDeviceList()

        if(enable) {
            // Handler() binds to the calling thread's Looper, so startScan must run on a thread
            // that has one.
            Handler().postDelayed(Runnable {
                mScanning = false
                mBluetoothScanner?.stopScan(scanCallback)
                mOnDeviceScanListener?.stopScanListener(true)
            }, SCAN_PERIOD)
            mScanning = true
            mBluetoothScanner?.startScan(scanCallback)
        }else {
            mScanning = false
            mBluetoothScanner?.stopScan(scanCallback)
        }
    }

    fun stopScan() {
        mScanning = false
        mBluetoothScanner?.stopScan(scanCallback)
    }

    fun setListener(onDeviceScanListener: OnDeviceScanListener){
        mOnDeviceScanListener = onDeviceScanListener
    }

    private var scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            if(mOnDeviceScanListener !=null && result?.device != null && result.device.address !=null){

                result.scanRecord?.serviceUuids?.let {
                    for (i in it) {
                        // Takes characters 4 to 7 of the UUID string:
                        // "000000ee-0000-1000-8000-00805f9b34fb" yields "00ee" and passes.
                        if(i.uuid.toString().substring(4,8)=="00ee" || i.uuid.toString().substring(4,8)=="00ff") {
                            // The name check comes first, so unnamed devices are never added to
                            // deviceList by checkOverlap.
                            if(result.device.name != null && !checkOverlap(result.device)) {
                                mOnDeviceScanListener?.onScanCompleted(result.device)
                            }
                        }
                    }
                }
            }
        }
    }

    // deviceList에 담겨있는 지 확인하는 함수
    private fun checkOverlap(curDevice: BluetoothDevice): Boolean {
        Log.d("ASD", "현재 디바이스 주소 : ${curDevice.address}")
        // 목록에 이미 디바이스가 있다면 return true
        if (deviceList.contains(curDevice)) {
            return true
        } else {
            // 목록에 디바이스가 없다면 목록 추가 후 return false
            Log.d("ASD", "디바이스 중복 없음 : ${curDevice.address}")
            deviceList.add(curDevice)
            return false
        }
    }

    // deviceList 요소 모두 제거하는 함수
    fun clearDeviceList() {
        Log.d("ASD", "deviceList 클리어")
        deviceList.clear()
    }
}
