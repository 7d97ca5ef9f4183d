/*
 * Stand-in for the cleaning station, a Bluetooth LE device that can't be had here. It lives on
 * Robolectric's Bluetooth shadows: it advertises a service UUID the app's scan accepts, serves
 * service 000000ce-... with characteristic 0000ce01-... and its CCCD, and answers the pairing
 * protocol from what it receives: READY once notifications are on, STN,<udid_s>,x,<udid_c> to REQ,
 * READY to CHECK, and to the credentials (ID,<ssid>,PWD,<pw>,UID,<uid>, sent in 20-byte chunks)
 * SUC when they match the access point it was given, else FAI. Every line ends in \r\n.
 */
package com.valvotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lets a test script a fake station over Robolectric's Bluetooth shadows: advertise() registers a
 * scan result and a connection interceptor, and on connect onConnect() builds the service, wraps
 * the app's GATT callback and posts the connection. Replies from send() are posted to the main
 * looper, so they arrive only when that looper runs.
 */
public class Station {
    public static final UUID SERVICE = UUID.fromString("000000ce-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ce01-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String address;
    private final int advertisedUuid16;
    private final String udidS;
    private final String udidC;
    private final String ssid;
    private final String password;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final StringBuilder buffer = new StringBuilder();
    /** Every line the station received, in order. */
    public final List<String> received = new ArrayList<>();

    public Station(String name, String address, int advertisedUuid16, String udidS, String udidC, String ssid, String password) {
        this.name = name;
        this.address = address;
        this.advertisedUuid16 = advertisedUuid16;
        this.udidS = udidS;
        this.udidC = udidC;
        this.ssid = ssid;
        this.password = password;
    }

    /** Makes the station findable by the next LE scan. */
    public void advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2); adv.write(0x01); adv.write(0x06);
        adv.write(3); adv.write(0x03); adv.write(advertisedUuid16 & 0xff); adv.write(advertisedUuid16 >> 8);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        adv.write(nameBytes.length + 1); adv.write(0x09); adv.write(nameBytes, 0, nameBytes.length);
        ScanRecord record = ScanRecord.parseFromBytes(adv.toByteArray());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private void onConnect(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadow.getGattCallback();
        // Only five callbacks are overridden here. Any other callback the shadow raises on this
        // wrapper, such as onCharacteristicRead, falls to BluetoothGattCallback's empty default
        // and never reaches the app, whereas Android hands every GATT event to the app's own
        // callback.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
                send(g, characteristic, app, "READY");
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                String text = new String(c.getValue(), StandardCharsets.UTF_8);
                app.onCharacteristicWrite(g, c, status);
                receive(g, characteristic, app, text);
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    private synchronized void receive(BluetoothGatt gatt, BluetoothGattCharacteristic c, BluetoothGattCallback app, String text) {
        buffer.append(text);
        int end;
        while ((end = buffer.indexOf("\r\n")) >= 0) {
            String line = buffer.substring(0, end);
            buffer.delete(0, end + 2);
            received.add(line);
            if (line.equals("REQ")) {
                send(gatt, c, app, "STN," + udidS + ",x," + udidC);
            } else if (line.equals("CHECK")) {
                send(gatt, c, app, "READY");
            } else if (line.startsWith("ID,")) {
                String[] f = line.split(",", -1);
                boolean match = f.length >= 6 && f[1].equals(ssid) && f[2].equals("PWD") && f[3].equals(password);
                send(gatt, c, app, match ? "SUC" : "FAI");
            }
        }
    }

    private void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, BluetoothGattCallback app, String line) {
        main.post(() -> {
            c.setValue((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            app.onCharacteristicChanged(gatt, c);
        });
    }
}
