/*
 * Runs the Wi-Fi provisioning flow for a device over BLE, then registers the device and user with
 * a backend. The activity moves through explanation, permission, BLE scan, device list and Wi-Fi
 * list fragments, and it shows a password dialog once the user picks a network. After the password
 * is entered it binds BluetoothLeService, connects to the device address saved in preferences, and
 * runs a text handshake in onBLERead driven by curNetworkState. On success it either returns to
 * MainActivity or checks, creates and initialises the user through HTTP posts and AWSMobileClient
 * user attributes. Receivers are registered in onResume and initBLE, and they are removed in
 * onStop and onDestroy.
 */
package com.valvotra

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails
import com.valvotra.ble.BLEManager
import com.valvotra.ble.BluetoothLeService
import com.valvotra.ble.OnBLEStatusListener
import com.valvotra.ble.OnDeviceScanListener
import com.valvotra.dialog.CustomDialogListener
import com.valvotra.dialog.ETDialogFragment
import com.valvotra.dialog.TextDialogFragment
import com.valvotra.fragment.BLEListFragment
import com.valvotra.fragment.BLEScanFragment
import com.valvotra.fragment.ExplainFragment
import com.valvotra.fragment.WifiListFragment
import com.valvotra.http.RequestHandler
import com.valvotra.interface_.FragmentInteractionListener
import com.google.gson.Gson

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the listener for its fragments, the BLE scanner, the BLE connection and its dialogs, so
 * every callback lands here and shares the fields below.
 */
class PairingActivity : AppCompatActivity(), FragmentInteractionListener,
        OnDeviceScanListener, OnBLEStatusListener, CustomDialogListener {

    val TAG = PairingActivity::class.java.simpleName

    /**
     * Holds the name last reported through getFragmentName; onBackPressed reads it to decide
     * whether back signs the user out.
     */
    private var curFragment: String? = null
    private lateinit var bleScanFragment: BLEScanFragment
    private lateinit var bleListFragment: BLEListFragment
    private lateinit var wifiListFragment: WifiListFragment
    private lateinit var explainFragment: ExplainFragment
    private var mBound: Boolean = false
    /**
     * Collects each device reported by onScanCompleted since onCreate, and it is handed as a whole
     * to BLEListFragment when a scan stops.
     */
    private var activityDeviceList: ArrayList<BluetoothDevice>? = null
    var bleDeviceName: String? = null
    var bleDeviceAddress: String? = null
    /**
     * Must be set before the handshake reaches state 30, because the credentials message is built
     * from this value and wifiPW.
     */
    var wifiSSID: String? = null
    var wifiPW: String? = null
    private var mConnectFailed = false
    /**
     * Set by GATT broadcasts and cleared when the flow ends or fails; while it is true,
     * onBackPressed refuses to leave.
     */
    private var mConnected = false
    /**
     * Handshake state used by onBLERead: 0 is idle, 10 means REQ was sent, 20 means STN was
     * parsed, 30 means credentials are being sent, and 40 means success.
     */
    private var curNetworkState = 0
    /**
     * A concurrent queue, because it is filled on the BLE callback thread and drained from an IO
     * coroutine.
     */
    private var msgQueue: Queue<String>? = null
    private var mService: BluetoothLeService? = null
    /**
     * Taken from the SET_NEW_WIFI intent extra. When it is true, the device only gets new Wi-Fi
     * credentials and no user or device registration happens.
     */
    var setNewWifi = false
    private var localBroadcastReceiver: LocalBroadCastReceiver? = null
    private var intentFilter: IntentFilter? = null
    private var device_udid_s: String? = null
    private var device_udid_c: String? = null
    private var tDialog: TextDialogFragment? = null
    private var etDialog: ETDialogFragment? = null
    /**
     * These two flags are set by two independent async calls, deviceInitAPI and updateUserAttr.
     * Whichever call finishes second sees both flags true and opens MainActivity.
     */
    private var completeCreateUser = false
    private var completeUpdateCognito = false
    private val buttonEffect = AlphaAnimation(1f, 0.8f)

    /**
     * Registered only by startWifiScan. It collects the SSIDs from the latest scan and hands them
     * to the Wi-Fi list fragment.
     */
    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            // When EXTRA_RESULTS_UPDATED is false, the scan did not produce fresh results, so the
            // list is left as it was.
            if (success) {

                val results: ArrayList<String> = ArrayList()
                val scanResults = wifiManager.scanResults
                for(i in scanResults!!) {
                    // Results with an empty SSID are skipped. An SSID seen from several access
                    // points is added once for each result.
                    if(i.SSID == "") {
                        continue
                    } else {
                        results.add(i.SSID)
                    }
                }
                wifiListFragment.updateWifiList(results)
            }
        }
    }

    /**
     * Looked up from the application context on every access, so no WifiManager reference is kept
     * on the activity.
     */
    private val wifiManager: WifiManager
        get() = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST = 141

    /**
     * Used for every bind and unbind of BluetoothLeService, so binding state is tracked through
     * mBound.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // Binding alone does nothing until a device name or address is known. onDataBtnClicked
            // fills both from preferences before calling initBLE, and then the adapter is
            // initialised and the connection started.
            if (bleDeviceName != null || bleDeviceAddress != null) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance.
                val binder = service as BluetoothLeService.LocalBinder
                mService = binder.getService()
                mBound = true
                mService?.initBLEAdapter()!!
                callConnect()
            }
        }

        // Only clears the bound flag and notifies the user. mService stays set, so onResume takes
        // the rebind path.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            mBound = false
            Toast.makeText(applicationContext, "연결이 종료되었습니다.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps GATT broadcasts from the service onto mConnected. The action strings must match the
     * ones in makeGattUpdateIntentFilter.
     */
    val gattUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED" == action) {
                mConnected = true
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED" == action) {
                mConnected = false
                // A disconnect counts as a failure only when a target device had been chosen.
                if (bleDeviceAddress != null && bleDeviceName != null) {
                    mConnectFailed = true
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED" == action) {
                mConnected = true
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE" == action) {
                //BLE FLOW 진행
                mConnected = true
            }
        }
    }


    /**
     * Passes this activity as the listener, so the device's replies come back through onBLERead
     * and errors through onBLEError.
     */
    private fun callConnect() {
        mService?.let {
            it.connect(bleDeviceAddress, this)
        }
    }

    // bind the BLE service and listen for GATT updates
    fun initBLE() {

        val bleService = Intent(this@PairingActivity, BluetoothLeService::class.java)
        // BIND_AUTO_CREATE starts the service if needed. The connection attempt itself happens
        // later, in onServiceConnected.
        bindService(bleService, connection, Context.BIND_AUTO_CREATE)
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter())
    }

    /**
     * The BLE scanner is set up here with this activity as its listener, but no scan starts until
     * BLEScanFragment reports its name through getFragmentName.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing)

        localBroadcastReceiver = LocalBroadCastReceiver()

        setNewWifi = intent.getBooleanExtra("SET_NEW_WIFI", false)
        setInitFragment()

        activityDeviceList = arrayListOf()
        // When BLE is unsupported, the user is only warned; the activity stays open.
        if(!BLEManager.init(this)) {
            Toast.makeText(this, "해당기기는 BLE를 지원하지 않아 사용할 수 없습니다.", Toast.LENGTH_SHORT).show()
        }

        BLEManager.setListener(this)
    }

    /**
     * Creates the three fixed fragments once. bleListFragment is created later, when a scan
     * completes, because it needs the device list.
     */
    private fun setInitFragment() {

        explainFragment = ExplainFragment()
        wifiListFragment = WifiListFragment()
        bleScanFragment = BLEScanFragment()

        replaceFragment(explainFragment)
    }

    fun replaceExplainFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.pa_container, explainFragment)
        transaction.commit()
    }

    /**
     * Each replacement is added to the back stack, so super.onBackPressed steps back through the
     * fragments.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.pa_container, fragment)
        transaction.commit()
    }

    fun replaceToWifiFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.pa_container, wifiListFragment)
        transaction.commit()
    }

    /**
     * Called once per discovered device, and it only appends; the list is shown when
     * stopScanListener fires.
     */
    override fun onScanCompleted(device: BluetoothDevice) {
        activityDeviceList?.add(device)
    }

    /**
     * Ends the scan animation and shows the devices gathered so far in a new list fragment.
     */
    override fun stopScanListener(stop: Boolean) {
        bleScanFragment.scanComplete()
        bleListFragment = BLEListFragment.newInstance(activityDeviceList)
        replaceFragment(bleListFragment)
    }

    /**
     * Fragments report their class name here when they appear. Only BLEScanFragment triggers work:
     * it starts the pulse animation and a BLE scan.
     */
    override fun getFragmentName(name: String) {
        curFragment = name
        if (name == "BLEScanFragment") {
            bleScanFragment.startPulse()
            BLEManager.startScan(true)
        } else if (name == "BLEListFragment") {

        } else if (name == "ExplainFragment") {

        }
    }

    override fun onResume() {
        super.onResume()
        // initBLE also registers this receiver. Once a service has been bound, the chosen device
        // is reconnected on every resume; onStop unbinds it, so it is bound again first.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter())
        mService?.let {
            if (mBound) it.connect(bleDeviceAddress, this)
            else bindService(Intent(this, BluetoothLeService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
        // Both actions go to the same receiver, and the single unregister in onStop removes it for
        // both.
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver!!,
                    IntentFilter("PERMISSION")
            )
            LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver!!,
                    IntentFilter("PASSWORD")
            )
        }
    }

    /**
     * Unbinding here means a later onResume rebinds and, through onServiceConnected, reconnects to
     * the saved device.
     */
    override fun onStop() {
        super.onStop()
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver!!)
        }
        if (mBound) {
            unbindService(connection)
            mBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each unregister sits in its own try block, because unregistering a receiver that was
        // never registered throws and either receiver may not be registered at this point.
        try {
            unregisterReceiver(gattUpdateReceiver)
        } catch (e: Exception) {
        }
        try {
            unregisterReceiver(wifiReceiver)
        } catch (e: Exception) {
        }
        mService?.disconnect()
        mService?.close()
    }

    /**
     * Both location permissions granted means going straight to the scan fragment. Otherwise the
     * app shows a rationale dialog or requests the full permission set.
     */
    fun checkPermission() {

        val permissionCL =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val permissionAccess =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

        // This replace is not added to the back stack, unlike the one in replaceFragment.
        if (permissionCL == PackageManager.PERMISSION_GRANTED && permissionAccess == PackageManager.PERMISSION_GRANTED) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.pa_container, bleScanFragment)
            transaction.commit()
            return
        }


        // The dialog is shown under the tag PERMISSION, which matches the local broadcast action
        // that later fills its body and button text.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_WIFI_STATE)) {

            tDialog = TextDialogFragment()
            tDialog!!.show(supportFragmentManager, "PERMISSION")

        } else {
            // We do not have this permission. Let's ask the user
            ActivityCompat.requestPermissions(this,
                    arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    ), PERMISSION_REQUEST)
        }
    }

    /**
     * Only the PERMISSION_REQUEST code is handled; other codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST -> {
                // Only the first result, coarse location, is checked. For example, granted
                // location with a denied Wi-Fi permission still opens the scan fragment.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    replaceFragment(bleScanFragment)
                } else {
                    // permission denied, features disabled
                    Toast.makeText(this, "Permissions denied.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * Used by both initBLE and onResume, so both registrations listen for the same four actions.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED")
            addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")
            addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")
            addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
        }
    }

    /**
     * The receiver stays registered until onDestroy, so each later scan result also refreshes the
     * Wi-Fi list.
     */
    fun startWifiScan() {
        intentFilter = IntentFilter()
        intentFilter?.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        registerReceiver(wifiReceiver, intentFilter!!)
        wifiManager.startScan()
    }

    /**
     * The dialog's tag is PASSWORD, which matches the local broadcast that puts wifiSSID into it.
     * The entered text comes back through onDataBtnClicked.
     */
    fun createETDialog(ssid: String) {
        etDialog = ETDialogFragment()
        etDialog?.setDialogListener(this)
        etDialog?.show(supportFragmentManager, "PASSWORD")
    }

    override fun onPositiveBtnClicked(data: Int) {
    }

    /**
     * Shows the progress cover at 10 and starts the BLE connection. From here, the flow continues
     * in onServiceConnected and then onBLERead.
     */
    override fun onDataBtnClicked(data: String) {

        findViewById<ProgressBar>(R.id.fw_loading).progress = 10
        findViewById<ProgressBar>(R.id.fw_loading).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fw_cover).visibility = View.VISIBLE
        wifiPW = data
        // The device name and address come from preferences rather than from the scan list fields.
        bleDeviceName = PreferenceManager.getString(this, "DEVICE_NAME")
        bleDeviceAddress = PreferenceManager.getString(this, "DEVICE_ADDRESS")

        initBLE()
    }

    override fun onNegativeBtnClicked() {
    }

    /**
     * Each packet is decoded as UTF-8 and reduced to a key. In state 10 the key is the first three
     * characters, so "STN,..." gives STN and "FAIL\r\n" gives FAI. In every other state the last
     * two characters, the line ending, are dropped, so "FAIL\r\n" gives FAIL and "READY\r\n" gives
     * READY.
     */
    override fun onBLERead(data: ByteArray) {

        var stringParse1 = ""
        var parsedKey = ""
        if (data != null) {
            val stringKey = String(data, charset = Charsets.UTF_8)

            // stringParse1 is filled only in state 10. In other states it stays empty, and the STN
            // branch then returns early because the split yields one part.
            if(curNetworkState == 10) {
                stringParse1 = String(data, charset = Charsets.UTF_8)
                parsedKey = stringKey.take(3)
            } else {
                // drop the trailing line ending
                parsedKey = stringKey.dropLast(2)
            }
        }
        // A key matching no branch, such as "REA" from READY arriving in state 10, is ignored.
        when (parsedKey) {

            "READY" -> {
                //1st flow
                //send request
                if (curNetworkState == 0) {
                    // The first READY moves to state 10 and asks the device with REQ. The device's
                    // STN reply then arrives in 3-character-key mode.
                    curNetworkState = 10
                    mService?.sendCharacteristic("REQ\r\n")
                    //2nd flow
                    //when receive 'STN', send wifi information
                } else if (curNetworkState == 20) {
                    // A second READY, after STN and CHECK, triggers sending the Wi-Fi credentials
                    // and the user id.
                    curNetworkState = 30
                    //Create message queue
                    msgQueue = ConcurrentLinkedQueue<String>()

                    val user = AWSMobileClient.getInstance().userAttributes
                    val cognitoId = user.get("email")
                    // Emails longer than 32 characters are cut to the first 32; for example, a
                    // 40-character email sends only characters 0 to 31. A missing email becomes an
                    // empty id.
                    val userId = cognitoId?.let { if (it.length < 32) it else it.slice(0..31) } ?: ""
                    var message = "ID,"+wifiSSID+",PWD,"+wifiPW+",UID,"+ userId +"\r\n"

                    // split the message into 20-character chunks
                    while (message.length > 20) {
                        msgQueue?.add(message.substring(0, 20))
                        message = message.substring(20)
                    }

                    // The remainder, which is at most 20 characters, is queued last. For example,
                    // a 45-character message becomes chunks of 20, 20 and 5.
                    msgQueue?.add(message)

                    msgQueue?.let {
                        // The count is fixed before sending, so the loop polls exactly the number
                        // of chunks queued for this message.
                        val repeatCount = it.size
                        CoroutineScope(Dispatchers.IO).launch {
                            async {

                                for(i in 0 until repeatCount) {
                                    // Each chunk is sent after a 250 ms pause, so three chunks
                                    // take about 750 ms.
                                    delay(250)
                                    val msgSend = msgQueue?.poll()
                                    Log.d(TAG, "보낸 큐:"+ msgSend?.length)
                                    mService?.let { it.sendCharacteristic(msgSend!!) }
                                    Log.d(TAG, "남은 큐:" + msgQueue?.size)
                                }

                            }.await()
                        }
                    }
                }
            }

            "STN" -> {
                val sArray = stringParse1.split(",")
                // The STN reply needs at least four comma-separated fields, and field 3 must
                // contain CRLF. Otherwise the packet is ignored and the state stays at 10.
                if (sArray.size < 4) {
                    return
                }
                val indexrn = sArray[3].indexOf("\r\n")
                if (indexrn < 0) {
                    return
                }
                // With state 20, later packets are keyed by dropping the line ending, so the next
                // READY reaches the credentials branch.
                curNetworkState = 20

                for(i in sArray) {
                }

                // Field 1 and field 3, up to the CRLF, are kept both in fields, for deviceInitAPI,
                // and in preferences, for updateUserAttr.
                device_udid_s = sArray[1]
                PreferenceManager.setString(applicationContext,"VALVOTRA_UDID_S",sArray[1])
                device_udid_c = sArray[3].substring(0,indexrn)
                val deviceUdidC = sArray[3].substring(0,indexrn)
                PreferenceManager.setString(applicationContext,"VALVOTRA_UDID_C",deviceUdidC)

                mService?.sendCharacteristic("CHECK\r\n")
            }

            "SUC", "SUCC" -> {
                // In state 10 a reply such as "SUCC\r\n" is keyed as SUC, and in state 30 it is
                // keyed as SUCC. Either key reaches this branch.
                curNetworkState = 40
                // New-Wifi mode skips all backend calls and clears the task back to MainActivity.
                if (setNewWifi) {

                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    mConnected = false
                } else {
                    // Otherwise the backend user lookup decides between creating the user first or
                    // going straight to device init.
                    checkExistUser()
                }

            }

            "FAI" -> {
                // FAI is the 3-character key produced in state 10. The teardown resets to state 0,
                // so a fresh connection starts again with REQ.
                curNetworkState = 0
                //wrong network
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(applicationContext, R.string.wrong_wifi, Toast.LENGTH_SHORT)
                            .show()

                    findViewById<ProgressBar>(R.id.fw_loading).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fw_cover).visibility = View.GONE
                    mService?.disconnect()
                    mService?.close()
                    unbindService(connection)
                    mBound = false
                    unregisterReceiver(gattUpdateReceiver)
                    mConnected = false
                }

            }

            "FAIL" -> {
                curNetworkState = 0
                // The same teardown as FAI, for the full FAIL key produced outside state 10. UI
                // and service calls run on the main dispatcher.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(applicationContext, R.string.wrong_wifi, Toast.LENGTH_SHORT)
                        .show()
                    findViewById<ProgressBar>(R.id.fw_loading).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fw_cover).visibility = View.GONE
                    mService?.disconnect()
                    mService?.close()
                    unbindService(connection)
                    mBound = false
                    unregisterReceiver(gattUpdateReceiver)
                    mConnected = false
                }
            }
        }
    }

    /**
     * Posts the device init request built from the user's email and the two ids parsed from STN.
     * It therefore assumes the STN branch ran earlier in this activity instance.
     */
    fun deviceInitAPI() {
        CoroutineScope(Dispatchers.IO).launch {
            val userAttrubite = AWSMobileClient.getInstance().userAttributes

            val userId = userAttrubite["email"]!!

            val json = Gson()

            val map = HashMap<String,String>()
            map["type_action"] = "APP_0"
            map["FROM"] = "APP"
            map["EXCUTION"] = "INIT"
            map["USER_ID"] = userId
            map["S_FW_VERSION"] = "FW_1.0"
            map["VALVOTRA_UDID_S"] = device_udid_s!!
            map["VALVOTRA_UDID_C"] = device_udid_c!!

            val jsonString = json.toJson(map)

            // The async block is awaited straight away, so the request runs sequentially on the IO
            // dispatcher.
            val createUser = async {
                RequestHandler.sendPost("https://api.device-cloud.example/v1/resource",jsonString)
            }.await()

            // A null response leaves completeCreateUser false, so MainActivity is not opened and
            // the cover stays.
            createUser?.let {
                completeCreateUser = true
                if(completeCreateUser && completeUpdateCognito) {
                    PreferenceManager.setBoolean(applicationContext,"SETTING_REMIND",true)
                    PreferenceManager.setBoolean(applicationContext,"SETTING_PUSH",true)
                    PreferenceManager.setBoolean(applicationContext,"SETTING_LOGIN",true)
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    mConnected = false
                }
            }

            // Cancels this coroutine's own scope once the work is done.
            cancel()
        }
    }

    /**
     * Copies the two stored ids into custom user attributes. The ids are read from preferences,
     * where the STN branch wrote them.
     */
    fun updateUserAttr() {
        val attr = HashMap<String,String>()
        val udidS = PreferenceManager.getString(applicationContext, "VALVOTRA_UDID_S")
        val udidC = PreferenceManager.getString(applicationContext, "VALVOTRA_UDID_C")
        attr["custom:VALVOTRA_UDID_S"] = udidS
        attr["custom:VALVOTRA_UDID_C"] = udidC

        AWSMobileClient.getInstance().updateUserAttributes(attr,object : Callback<List<UserCodeDeliveryDetails>> {
            // Runs on the callback's thread and pairs with deviceInitAPI: only the call that
            // finishes second sees both flags true.
            override fun onResult(result: List<UserCodeDeliveryDetails>?) {
                completeUpdateCognito = true

                if(completeCreateUser && completeUpdateCognito) {

                    PreferenceManager.setBoolean(applicationContext,"SETTING_REMIND",true)
                    PreferenceManager.setBoolean(applicationContext,"SETTING_PUSH",true)
                    PreferenceManager.setBoolean(applicationContext,"SETTING_LOGIN",true)
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            }

            override fun onError(e: Exception) {
                runOnUiThread{
                    Toast.makeText(applicationContext,"Error : "+e, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Asks the backend whether the user exists and branches on the raw response string.
     */
    private fun checkExistUser() {

        CoroutineScope(Dispatchers.IO).launch {
            val userAttrubite = AWSMobileClient.getInstance().userAttributes

            val userId = userAttrubite["email"]!!

            val json = Gson()

            val map1 = HashMap<String,String>()
            map1["type_action"] = "APP_USER"
            map1["FROM"] = "APP"
            map1["METHOD"] = "R"
            map1["USER_ID"] = userId

            val jsonString = json.toJson(map1)

            val user = async {
                RequestHandler.sendPost ("https://api.device-cloud.example/v1/resource",jsonString)
            }.await()

            user?.let {
                // A response of exactly "202" leads to creating the user first. Any other non-null
                // response runs device init and the attribute update in parallel.
                if(it == "202") {
                    createUserAPI()
                } else {
                    deviceInitAPI()
                    updateUserAttr()
                }
            } ?: let {
                // No response signs the user out and restarts at SignInActivity, clearing the
                // task.
                runOnUiThread {
                    Toast.makeText(applicationContext, "Please re-try", Toast.LENGTH_LONG).show()
                }
                AWSMobileClient.getInstance().signOut()
                val i = Intent(applicationContext, SignInActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                mConnected = false
                this@PairingActivity.finish()
            }

        }

    }

    /**
     * Builds a user record from the user's attributes, using "NA" for each missing custom field.
     * On success it continues with the same pair of calls as checkExistUser.
     */
    fun createUserAPI() {
        CoroutineScope(Dispatchers.IO).launch {
            val userAttrubite = AWSMobileClient.getInstance().userAttributes

            val userId = userAttrubite["email"]!!

            val locale = resources.configuration.locale
            val country = locale.country
            val lang = locale.language

            val familyName = userAttrubite["custom:USER_FAMILY_NAME"] ?: "NA"
            var convertFamilyName : String= familyName

            // With no family name, a KR locale and a name present, the first character of the name
            // is used. For example, name "ABC" gives "A".
            if(familyName == "NA" && country == "KR" && userAttrubite["name"] != null) {
                convertFamilyName = userAttrubite["name"]!!.substring(0,1)
            }

            val givenName = userAttrubite["custom:USER_GIVEN_NAME"] ?: "NA"
            val gender = userAttrubite["custom:USER_GENDER"] ?: "NA"
            val birthDay = userAttrubite["custom:USER_BIRTHDAY"] ?: "NA"
            // Without a locale attribute, the device locale is used. For example, language "en"
            // and country "US" give "en-US".
            val userLocale = userAttrubite["locale"] ?: lang +"-"+country
            val picture = userAttrubite["custom:PICTURE"] ?: "NA"
            val json = Gson()

            val map2 = HashMap<String,Any>()
            map2["type_action"] = "APP_USER"
            map2["FROM"] = "APP"
            map2["METHOD"] = "C"
            map2["USER_ID"] = userId
            map2["USE_OLD_FLAG_C"] = false
            map2["FAMILY_NAME"] = convertFamilyName
            map2["GIVEN_NAME"] = givenName
            map2["GENDER"] = gender
            map2["BIRTHDAY"] = birthDay
            map2["LOCALE"] = userLocale
            map2["PICTURE"] = picture
            map2["PUSH_AGREED"] = true
            val jsonString2 = json.toJson(map2)

            val checkUser = async {
                RequestHandler.sendPost("https://api.device-cloud.example/v1/resource", jsonString2)
            }.await()
            // A null response keeps the flow from advancing.
            checkUser?.let {
                deviceInitAPI()
                updateUserAttr()
            } ?: runOnUiThread {
                // The user could not be created: the cover goes so that the user can try again.
                Toast.makeText(applicationContext, "Please re-try", Toast.LENGTH_LONG).show()
                findViewById<ProgressBar>(R.id.fw_loading).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fw_cover).visibility = View.GONE
            }

        }
    }

    /**
     * Errors may arrive off the main thread, so the toast is posted to the UI thread.
     */
    override fun onBLEError(e: Exception) {
        runOnUiThread{
            Toast.makeText(this@PairingActivity,e.toString(),Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Back is blocked while connected. In the first-time flow, back from the explanation fragment
     * signs out and otherwise pops a fragment; in new-Wifi mode it simply finishes.
     */
    override fun onBackPressed() {
        if(mConnected) {
            Toast.makeText(this,"Please wait to finish connection",Toast.LENGTH_LONG).show()
        } else if(!setNewWifi) {
            if (curFragment == "ExplainFragment") {
                AWSMobileClient.getInstance().signOut()
                val mIntent = Intent(this@PairingActivity, SignInActivity::class.java)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(mIntent)
                this@PairingActivity.finish()
            } else {
                super.onBackPressed()
            }
        } else {
            this@PairingActivity.finish()
        }
    }

    override fun onReadyDescriptor() {
    }

    /**
     * Fills dialogs that were already shown, keyed by the local broadcast action. The action names
     * equal the tags used when showing the dialogs.
     */
    inner class LocalBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null) {
                return
            }
            if (intent.action == "PERMISSION") {
                tDialog?.setBody(getString(R.string.turn_on_ble))
                tDialog?.setPositiveButton(getString(R.string.confirm))
            } else if(intent.action == "PASSWORD") {
                // Shows the SSID chosen in the Wi-Fi list; if it has not been set yet, null is
                // passed.
                etDialog?.setDialogText(wifiSSID)
            }
        }
    }
}
