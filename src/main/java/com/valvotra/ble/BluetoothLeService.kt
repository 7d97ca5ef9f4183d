/*
 * Runs an Android bound service that holds one Bluetooth LE GATT connection and turns it into a
 * byte stream for a listener. Setup is a chain of callbacks: connect opens the link, a connected
 * state starts service discovery, discovery picks the read and write characteristic and requests a
 * larger MTU, and the MTU result enables notifications by writing the descriptor. A successful
 * descriptor write calls onReadyDescriptor. After that, notified bytes reach onBLERead and
 * sendCharacteristic writes UTF-8 text. Setup failures reach onBLEError as an IOException carrying
 * a numeric code, and connection changes are also sent as broadcast intents. initBLEAdapter must
 * run before connect.
 */
package com.valvotra.ble

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import java.io.IOException
import java.util.UUID

class BluetoothLeService : Service() {
    private val TAG = BluetoothLeService::class.java.simpleName

    /**
     * Holds a BluetoothProfile STATE_* value; 0 is STATE_DISCONNECTED.
     */
    private var connectionState: Int = 0
    /**
     * Address from the last new connection; connect compares against it to reuse bluetoothGatt
     * instead of opening a second connection.
     */
    private var bluetoothDeviceAddress: String? = null
    var bluetoothGatt: BluetoothGatt? = null
    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothManager: BluetoothManager? = null
    /**
     * Both this and readCharacteristic point to the same characteristic: writes go out through it
     * and notifications come in on it.
     */
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    var readCharacteristic: BluetoothGattCharacteristic? = null
    private val BLUETOOTH_LE_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    private val BLUETOOTH_LE_CC254X_SERVICE =
        UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    private val BLUETOOTH_LE_CC254X_CHAR_RW =
        UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    private val BLUETOOTH_LE_RN4870_SERVICE =
        UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455")
    private val BLUETOOTH_LE_RN4870_CHAR_RW =
        UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616")
    private val BLUETOOTH_VALVOTRA_SERVICE =
        UUID.fromString("000000ce-0000-1000-8000-00805f9b34fb")
    private val BLUETOOTH_VALVOTRA_CHAR_RW =
        UUID.fromString("0000ce01-0000-1000-8000-00805f9b34fb")
    private val BLUETOOTH_LE_NRF_SERVICE =
        UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
    private val BLUETOOTH_LE_NRF_CHAR_RX =
        UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
    private val BLUETOOTH_LE_NRF_CHAR_TX =
        UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
    private var onBleStatusListener: OnBLEStatusListener? = null

    val writableCharacteristics: ArrayList<BluetoothGattCharacteristic> = arrayListOf()
    private val binder = LocalBinder()

    /**
     * Selects the characteristic from the matching discovered service. If nothing matches, both
     * fields keep their earlier values, which are null on a first connection. The MTU request
     * still goes out, and connectCharacteristics2 then reports the missing characteristic.
     */
    private fun connectCharacteristics(gatt: BluetoothGatt) {
        val services = gatt.services
        for (service in services) {
            if(service.uuid.equals(BLUETOOTH_VALVOTRA_SERVICE)){
                readCharacteristic = service.getCharacteristic(BLUETOOTH_VALVOTRA_CHAR_RW)
                writeCharacteristic = service.getCharacteristic(BLUETOOTH_VALVOTRA_CHAR_RW)
            }
        }
        // The next setup step runs in onMtuChanged, so without this request notifications would
        // never be enabled.
        gatt.requestMtu(512)
    }

    /**
     * Runs from onMtuChanged as a chain of checks: the write property, then local notification,
     * then the CCCD, then the descriptor write. Each failure reports its own code and stops the
     * chain.
     */
    private fun connectCharacteristics2(gatt: BluetoothGatt) {
        readCharacteristic?.let { read ->
            writeCharacteristic?.let { write ->
                // The write characteristic must support some form of writing
                val inputProperties = write.properties
                // Passes if either write bit is set, so a characteristic that only supports
                // no-response writes is accepted.
                if (inputProperties and (BluetoothGattCharacteristic.PROPERTY_WRITE
                            or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0
                ) {
                    onBleStatusListener?.onBLEError(IOException("7241"))
                    return
                }

                // Enable notification for the data characteristic
                if (!gatt.setCharacteristicNotification(read, true)) {
                    onBleStatusListener?.onBLEError(IOException("7251"))

                    return
                }

                // Find the client-characteristic-configuration-descriptor
                val cccd = read.getDescriptor(BLUETOOTH_LE_CCCD)
                if (cccd == null) {
                    onBleStatusListener?.onBLEError(IOException("7261"))
                    return
                }

                // Register for indication, or for notification if indication is not supported
                val serverConfigurationDescriptorValue =
                    if (read.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
                        BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    } else if (read.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    } else {
                        // Neither property is set, so the method returns with no error and the
                        // listener never receives onReadyDescriptor.
                        return
                    }
                cccd.value = serverConfigurationDescriptorValue
                // A false result means the stack did not queue the write; on success the result
                // arrives later in onDescriptorWrite.
                if (!gatt.writeDescriptor(cccd)) {
                    onBleStatusListener?.onBLEError(IOException("7271"))

                }

                return
            }
        }

        // The read or write characteristic was not found
        val services = gatt.services
        for (service in services) {
            onBleStatusListener?.onBLEError(IOException("7231"))

        }
    }

    /**
     * Each of these helpers tests one bit of the properties mask. A characteristic with only
     * WRITE_NO_RESPONSE makes writableCharacteristic false.
     */
    fun readableCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        return (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0
    }

    fun writableCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        return (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
    }

    fun notificationCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        return (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
    }

    /**
     * Encodes the text as UTF-8; for example "ON" becomes the two bytes 0x4F 0x4E. Returns false
     * when no connection object exists.
     */
    fun sendCharacteristic(data: String): Boolean {
        if (bluetoothGatt == null) {
            return false
        }

        writeCharacteristic?.let {
            val hex: ByteArray = data.toByteArray(Charsets.UTF_8)

            it.value = hex
        }

        writeCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        // True only when the stack took the write.
        return bluetoothGatt?.writeCharacteristic(writeCharacteristic) == true
    }

    /**
     * These callbacks carry the setup chain forward and send incoming data to onBleStatusListener.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = BluetoothProfile.STATE_CONNECTED
                // This broadcast is sent before services are known; discovery starts next and
                // reports back in onServicesDiscovered.
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED")
                // Attempts to discover services after successful connection.
                bluetoothGatt?.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")
            }

        }

        // On a failed discovery the method only logs, so neither setup nor the discovery broadcast
        // happens.
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(
                    TAG,
                    "onServicesDiscovered received: $status"
                )
                return
            } else {
                connectCharacteristics(gatt!!)
            }
            // At this point only the MTU request has been made, so receivers may see this
            // broadcast before notifications are enabled.
            broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The intent carries only the action and none of the characteristic's data.
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic)
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic)
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Only changes on readCharacteristic are forwarded; its current value is passed to the
            // listener as raw bytes.
            if (characteristic == readCharacteristic) {

                val value = readCharacteristic!!.value
                onStatusRead(value)

            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            // Setup completes only when the CCCD write on readCharacteristic succeeds; a failed
            // status is not reported to the listener.
            if (descriptor!!.characteristic == readCharacteristic) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onDescriptorWriteConnect()
                }
            }
        }

        private fun onStatusRead(data: ByteArray) {
            if (onBleStatusListener != null) {
                onBleStatusListener?.onBLERead(data)
            }
        }

        private fun onDescriptorWriteConnect() {
            if (onBleStatusListener != null) {
                onBleStatusListener?.onReadyDescriptor()
            }
        }

        // Continues setup whatever the negotiated mtu or status is, and uses the stored
        // bluetoothGatt instead of the gatt argument.
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            connectCharacteristics2(bluetoothGatt!!)
        }
    }

    /**
     * Must run before connect, readCharacteristic and the other adapter-guarded methods, because
     * they do nothing while bluetoothAdapter is null. Returns false on a device with no Bluetooth
     * adapter.
     */
    fun initBLEAdapter(): Boolean {
        bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager!!.adapter
        return bluetoothAdapter != null
    }


    /**
     * Returns false with no adapter. Reconnects through the existing gatt when the address is
     * unchanged, and otherwise opens a new connection. The reuse path keeps the earlier listener
     * and ignores the one passed here.
     */
    fun connect(address: String?, listener: OnBLEStatusListener): Boolean {
        bluetoothAdapter?.let {

            // Reuse the existing connection to the same device
            if (bluetoothDeviceAddress != null && address == bluetoothDeviceAddress && bluetoothGatt != null) {
                return if (bluetoothGatt!!.connect()) {
                    connectionState = BluetoothProfile.STATE_CONNECTING
                    true
                } else {
                    false
                }
            }

            // An invalid address makes getRemoteDevice throw IllegalArgumentException instead of
            // returning.
            val device = it.getRemoteDevice(address) ?: return false

            // autoConnect false asks for a direct connection, and 2 is
            // BluetoothDevice.TRANSPORT_LE.
            bluetoothGatt = device.connectGatt(this, false, gattCallback, 2)
            bluetoothDeviceAddress = address
            onBleStatusListener = listener
            connectionState = BluetoothProfile.STATE_CONNECTING

            return true
        }
        return false
    }

    /**
     * Keeps bluetoothGatt so that connect can reuse it; the result arrives as STATE_DISCONNECTED
     * in onConnectionStateChange.
     */
    fun disconnect() {
        bluetoothAdapter?.let {
            bluetoothGatt?.disconnect()
        }
    }

    /**
     * Clearing the field makes the next connect open a new GATT, because the reuse path needs a
     * non-null bluetoothGatt.
     */
    fun close() {
        bluetoothGatt?.let { bluetoothGatt ->
            bluetoothGatt.close()
            this.bluetoothGatt = null
        }
    }

    /**
     * The value comes back asynchronously through onCharacteristicRead.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        bluetoothAdapter?.let {
            bluetoothGatt?.readCharacteristic(characteristic)
        }
    }

    /**
     * Always enables notification on readCharacteristic, whatever the arguments are. It throws if
     * readCharacteristic or its CCCD is null.
     */
    fun setCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic,
        enabled: Boolean
    ) {
        bluetoothAdapter?.let {
            if (bluetoothGatt != null) {
                bluetoothGatt?.setCharacteristicNotification(readCharacteristic!!, true)

                // Enable notifications through the client characteristic configuration descriptor
                val uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                val descriptor = readCharacteristic!!.getDescriptor(uuid)
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                bluetoothGatt?.writeDescriptor(descriptor)
            }
        }
    }

    /**
     * Null before any connect or after close; empty until discovery finishes.
     */
    fun getSupportedGattServices(): List<BluetoothGattService>? {
        return if (bluetoothGatt == null) null else bluetoothGatt!!.services
    }

    private fun broadcastUpdate(action: String) {
        val intent = Intent(action)
        sendBroadcast(intent)
    }

    private fun broadcastUpdate(action: String, characteristic: BluetoothGattCharacteristic) {
        val intent = Intent(action)
        sendBroadcast(intent)
    }


    /**
     * Gives clients in the same process direct access to the service instance after binding.
     */
    inner class LocalBinder : Binder() {
        private lateinit var bleService: BluetoothLeService
        fun getService(): BluetoothLeService {
            bleService = this@BluetoothLeService
            return bleService
        }
    }

    /**
     * Every bind receives the same binder instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }
}
