/*
 * What the phone's radios meet here, set up through Robolectric's shadows since there are no real
 * radios: Bluetooth LE on, Wi-Fi on with the given networks around, and a finished Wi-Fi scan
 * broadcast as Android would broadcast it.
 */
package com.valvotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class Radio {

    public static void setUp(Context context, String... networks) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : networks) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
    }

    public static void deliverWifiScan(Context context) {
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
    }
}
