/*
 * Drives the bike's Bluetooth lock flow through WXEntryActivity with Robolectric's Bluetooth
 * shadows standing in for the phone and the lock. Each test first grants location, reports BLE
 * support, enables the adapter, launches the activity and hands over the page texts. lockInRange
 * makes scans find the lock, connectLock brings up the newest GATT connection with the lock's
 * service, and reply encrypts a 16-byte frame and feeds it to the app's GATT callback as a
 * notification. The tests then check what the page was told, which dialogs appear after 16-second
 * idles and whether a scan is running.
 */
package com.dorvetec.ohbike;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.googlemapservice.GoogleMapClientService;
import com.dorvetec.ohbike.ohbikebluetooh.OhBikeBluetoothAdapter;
import com.dorvetec.ohbike.service.LocationService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Plays the bike's Bluetooth lock through Robolectric's Bluetooth shadows. */
public class BluetoothTest extends AppTest {
    /**
     * The address the page passes and the device the shadow adapter hands out.
     */
    static final String MAC = "C8:FD:19:4A:0B:21";
    BluetoothAdapter bt;
    BluetoothDevice lock;
    /**
     * The connection that reply answers on; endOfRide points it back at an older connection.
     */
    BluetoothGatt gatt;
    /**
     * Notify characteristic created by connectLock; reply sets its value before each notification.
     */
    BluetoothGattCharacteristic notify;

    @Before
    public void phone() {
        GoogleMapClientService.googleMapClientService = null;
        ShadowAlertDialog.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so scans can start; bluetoothOffOrRefused denies fine location to reach the
        // permission request instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bt = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(true);
        lock = bt.getRemoteDevice(MAC);
        launch();
        // the page hands over its texts as Base64 of a JSON object
        call("setNativeLanguage", b64("{\"RETRY\":\"Retry\",\"CANCEL\":\"Cancel\",\"CAN_NOT_FIND_BIKE_NEED_RETRY\":\"No bike near\",\"USER_DEVICE_NOT_SUPPORT_BLUETOOTH\":\"No BLE\"}"));
    }

    /** The lock answers the scans from now on. */
    void lockInRange() {
        // A result with no scan record and RSSI -60; once added, every later scan reports the
        // lock.
        shadowOf(bt.getBluetoothLeScanner()).addScanResult(new ScanResult(lock, null, -60, 0));
    }

    boolean scanning() {
        // A scan counts as running while at least one scan callback is registered.
        return !shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /** The app's newest GATT connection to the lock comes up with the lock's service. */
    void connectLock() {
        List<BluetoothGatt> gatts = shadowOf(lock).getBluetoothGatts();
        // The last connection is the newest, since each reconnect opens another one.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(OhBikeBluetoothAdapter.SERVICE_UUID, 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(OhBikeBluetoothAdapter.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        notify = new BluetoothGattCharacteristic(OhBikeBluetoothAdapter.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(OhBikeBluetoothAdapter.CCCD_UUID, 0));
        service.addCharacteristic(notify);
        // Services are added before the connection is announced so that service discovery finds
        // them.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        idle(10);
    }

    /** The page sent a bare MAC address, so the lock key is sixteen zero bytes. */
    static byte[] aes(int mode, byte[] data) throws Exception {
        // NoPadding needs whole 16-byte blocks; reply always builds exactly 16 bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"));
        return cipher.doFinal(data);
    }

    void reply(int... head) throws Exception {
        // The given bytes lead and the rest stay zero; reply(2, 2, 1, 77) sends 2, 2, 1, 77
        // followed by twelve zeros.
        byte[] plain = new byte[16];
        for (int i = 0; i < head.length; i++) {
            plain[i] = (byte) head[i];
        }
        notify.setValue(aes(Cipher.ENCRYPT_MODE, plain));
        // Calls the app's own callback directly, as the lock's notification would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(10);
    }

    /** Token 1 2 3 4, then the battery. */
    void tokenAndBattery(int battery) throws Exception {
        connectLock();
        // The four bytes 1, 2, 3, 4 of the first frame come back in the open request that unlock
        // checks.
        reply(6, 2, 4, 1, 2, 3, 4);
        reply(2, 2, 1, battery);
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unlock() throws Exception {
        call("needcheckbluetoothbeforescan");
        assertNotNull(toldWith("beginToScan"));
        lockInRange();
        call("searchBluetoothDevice", MAC);
        tokenAndBattery(77);
        assertNotNull(toldWith("connectBluetoothDeviceComplete','" + MAC + "','77')"));
        idle(16000); // the order is being created: no time-out once the lock is ready
        assertNull(dialog());
        call("createOrderComplete");
        // the open request carries the password and the lock's token
        byte[] open = aes(Cipher.DECRYPT_MODE, shadowOf(gatt).getLatestWrittenBytes());
        // The first ten decrypted bytes are six '0' characters followed by the token bytes 1, 2,
        // 3, 4.
        assertEquals("000000\1\2\3\4", new String(open, 0, 10));
        // This frame makes the app report openBluetoothDevice with the battery of 77 received
        // earlier.
        reply(5, 2, 1, 0);
        assertNotNull(toldWith("openBluetoothDevice','" + MAC + "','77')"));
    }

    @Test
    public void lockNotFoundAsksRetryOrCancel() {
        call("searchBluetoothDevice", MAC);
        // With no lock in range, 16 seconds of idling gives the retry dialog and the scan is
        // stopped.
        idle(16000);
        assertEquals("No bike near", shadowOf(dialog()).getMessage());
        assertFalse(scanning());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(scanning());
        // Reset so that dialog() returns the dialog of the second time-out, not the first.
        ShadowAlertDialog.reset();
        idle(16000);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertNotNull(toldWith("unlockChangeToFail"));
    }

    @Test
    public void endOfRide() throws Exception {
        // Status 0 is treated here as riding; the last test sets 1 for out of a ride.
        call("setOrderStatus", 0);
        lockInRange();
        call("checkBluetoothDevice", MAC);
        call("clickEndOrderButton");
        tokenAndBattery(50);
        // The trailing 1 of this frame is reported as forcedEndOfOrder '1' with the battery; a
        // trailing 0 gives '0' and the Flurry event.
        reply(5, 15, 1, 1);
        assertNotNull(toldWith("forcedEndOfOrder','1','50')"));
        // the rider forgot to close the lock: the page is told so and the event is logged
        BluetoothGatt first = gatt;
        call("reconnectBlueTooth");
        tokenAndBattery(49);
        reply(5, 15, 1, 0);
        assertNotNull(toldWith("forcedEndOfOrder','0','49')"));
        assertEquals("flurryUserEndOrderBeforeLockTheLocker", last(FlurryAgent.getLoggedEvents()).name);
        // the first connection was closed: what still comes from it is dropped
        assertTrue(shadowOf(first).isClosed());
        int before = told().size();
        // Replies on the closed first connection must leave the number of told calls unchanged.
        gatt = first;
        reply(5, 15, 1, 1);
        assertEquals(before, told().size());
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void reconnectInARideBeforeAnyOtherLockCall() throws Exception {
        // The lock detail is stored beforehand, so the reconnect knows the MAC without a search or
        // check call.
        GameData.bluetoothLocalData.parseLockDetailFromData(MAC); // kept from an earlier screen
        call("setOrderStatus", 0);
        lockInRange();
        call("reconnectBlueTooth");
        tokenAndBattery(45);
        reply(5, 15, 1, 1);
        assertNotNull(toldWith("connectBluetoothDeviceComplete','" + MAC + "','45','1')"));
    }

    @Test
    public void endOfRideWithoutAnswerAsksRetryOrContact() throws Exception {
        call("setOrderStatus", 0);
        call("checkBluetoothDevice", MAC);
        idle(16000);
        // Inside a ride the time-out goes to the page as showAlertByBlueTooth instead of a native
        // dialog.
        assertNotNull(toldWith("showAlertByBlueTooth"));
        assertNull(dialog());
        // found and connected, but the lock state never comes: same dialog
        lockInRange();
        call("reconnectBlueTooth");
        tokenAndBattery(40);
        int before = told().size();
        idle(16000);
        // Only calls made after the earlier alert are searched, so the first showAlertByBlueTooth
        // cannot satisfy this check.
        assertTrue(told().subList(before, told().size()).toString().contains("showAlertByBlueTooth"));
        // out of a ride the time-out tells the page nothing
        call("setOrderStatus", 1);
        call("checkBluetoothDevice", MAC);
        before = told().size();
        idle(16000);
        assertEquals(before, told().size());
    }

    @Test
    public void lockRepliesAreDispatched() throws Exception {
        lockInRange();
        call("searchBluetoothDevice", MAC);
        tokenAndBattery(60);
        int before = told().size();
        // A frame with an unknown head tells the page nothing, so the two replies add only one
        // call.
        reply(9, 9, 1, 0);
        reply(5, 15, 1, 1);
        assertEquals(before + 1, told().size());
        assertTrue(last(told()).contains("connectBluetoothDeviceComplete','" + MAC + "','60','1')"));
        // the rider closes the lock: the ride ends
        reply(5, 8, 1, 0);
        assertTrue(last(told()).contains("forcedEndOfOrder','1','60')"));
    }

    int count(String part) {
        // Counts every matching call, repeats included.
        return (int) told().stream().filter(url -> url.contains(part)).count();
    }

    @Test
    public void orderStatus() {
        lockInRange();
        call("searchBluetoothDevice", MAC);
        connectLock();
        gps(25.0335, 121.565);
        waitForTold("getBikeListSignature");
        // Returns the second field of the request, Base64 encoded, as the signature the page would
        // supply.
        call("setSignature", b64(toldWith("getBikeListSignature").split("','")[1]), "getBikeListSignature");
        List<Marker> markers = mapService().googleMap.getMarkers();
        waitFor("bike markers", () -> !markers.isEmpty());
        // Starting a ride clears the bike markers and starts LocationService.
        call("setOrderStatus", 0);
        assertTrue(markers.isEmpty());
        Intent service = shadowOf(activity).getNextStartedService();
        // Robolectric only records started services, so the service is built and started by hand
        // from the recorded intent.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        idle(10);
        assertNotNull(toldWith("setNowPhoneLocation('25.0335','121.565','1')"));
        gps(25.04, 121.57);
        // Five seconds of looper time let the service report the new fix.
        idle(5000);
        assertNotNull(toldWith("setNowPhoneLocation('25.04','121.57','1')"));
        int asked = count("getBikeListSignature");
        // Ending the ride closes the GATT connection, stops the service and asks for the bike list
        // exactly once more.
        call("setOrderStatus", 1);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(service.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        assertEquals(asked + 1, count("getBikeListSignature"));
    }

    @Test
    public void bluetoothOffOrRefused() {
        shadowOf(bt).setEnabled(false);
        call("needcheckbluetoothbeforescan");
        // With the adapter off the app asks to enable Bluetooth instead of scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        call("checkBluetoothDevice", MAC);
        assertEquals(1009, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(toldWith("beginToScan"));
        assertFalse(scanning());
        shadowOf(bt).setEnabled(true);
        // The result is matched to the earlier enable request, after which the app starts
        // scanning.
        shadowOf(activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        assertTrue(scanning());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("needcheckbluetoothbeforescan");
        // Without fine location the app requests permission with code 1006 and does not tell the
        // page to scan.
        assertEquals(1006, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(toldWith("beginToScan"));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        call("needcheckbluetoothbeforescan");
        // Without the BLE feature the app shows the page's USER_DEVICE_NOT_SUPPORT_BLUETOOTH text
        // in a native dialog.
        assertEquals("No BLE", shadowOf(dialog()).getMessage());
    }
}
