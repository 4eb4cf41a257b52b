/*
 * Runs one BLE lock session on the main thread: connect(mac) starts a scan and a timeout, and the
 * scan callback opens GATT to the matching device. The GATT callbacks then chain service
 * discovery, notification setup, a token request and a power read, followed by either a lock
 * status query or a ready report. Only the GATT held in baseData counts, and callbacks from a
 * closed one are dropped through isCurrent. Results reach callback as protocol ids, and
 * beginUnlock sends the open command once the token is known. The timeout either reports failure
 * or offers a retry dialog.
 */
package com.dorvetec.ohbike.ohbikebluetooh;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorvetec.ohbike.data.FlurryKey;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.staticinfo.LanguageIdList;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.ohbikebluetooh.data.BleMoudle;
import com.dorvetec.ohbike.ohbikebluetooh.data.BluetoothBaseData;
import com.dorvetec.ohbike.ohbikebluetooh.protocol.BluetoothProtocolManager;
import com.dorvetec.ohbike.ohbikebluetooh.staticinfo.BluetoothProtocolIdList;
import com.dorvetec.ohbike.staticinfo.Delegate.IBluetoothOperationCallback;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.dorvetec.ohbike.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

/**
 * 搜索并连接单车蓝牙锁：取 token、电量、锁状态，开锁；超时后提示重试
 */
public class OhBikeBluetoothAdapter {
    // 锁的 GATT 服务（FEE7）、写特征（36F5）、通知特征（36F6）及通知开关描述符
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds from connect() until the timeout runs, unless a reply clears it first.
     */
    public static final int CONNECT_TIME_OUT = 15 * 1000;

    public IBluetoothOperationCallback callback;
    /**
     * When true, the power reply leads to a lock status query, the scan time is logged under the
     * end-order key, and a timeout reports FINISH_ORDER_OUT_OF_TIME instead of showing the retry
     * dialog.
     */
    public boolean isCheckLockStates = false;
    /**
     * Only chooses the extra value of the lock status report: 1 when true, 0 otherwise.
     */
    public boolean isEndOrder = false;
    /**
     * The target device; scan results are matched to it case-insensitively, and the retry button
     * reconnects to it.
     */
    public String openLockMacAddress = "";

    private final Activity context;
    private final BluetoothAdapter adapter;
    /**
     * The timeout and the GATT work are posted to the main looper, so session state is changed
     * from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothProtocolManager protocolManager = new BluetoothProtocolManager();
    private BluetoothLeScanner scanner;
    /**
     * Non-null from the moment connectGatt is called until disconnect(); it marks the one live
     * connection.
     */
    private BluetoothBaseData baseData;
    /**
     * Read at a match to log how long the scan took, in milliseconds.
     */
    private long scanStartTime;

    public OhBikeBluetoothAdapter(Context context) {
        // Requires an Activity, which the permission and enable requests below need.
        this.context = (Activity) context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when there is no BluetoothManager; checkBlueToothPermission then reports no
        // support.
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    /** 蓝牙可用、已打开且有定位权限时返回 true，否则发起对应请求 */
    public boolean checkBlueToothPermission(int requestCode) {
        // The checks run in order: support, location permission, Bluetooth on. Each failed step
        // shows its own prompt and returns false, so the caller checks again after the result that
        // comes back with the same requestCode.
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            HttpErrorHandleInfo.showCodeStatusErrorInfo(lan(LanguageIdList.USER_DEVICE_NOT_SUPPORT_BLUETOOTH), HttpErrorHandleInfo.SHOW_ALRET_DIALOG, 0);
            return false;
        }
        // BLE scanning needs location permission from Android 6.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return false;
        }
        if (!adapter.isEnabled()) {
            context.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
            return false;
        }
        return true;
    }

    public void connect(String mac) {
        // Drops any earlier scan or connection first, so at most one session exists.
        disconnect();
        openLockMacAddress = mac;
        // Removing before posting keeps a single pending timeout even when connect runs
        // repeatedly, for example from the retry button.
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, CONNECT_TIME_OUT);
        scanStartTime = SystemClock.elapsedRealtime();
        // getBluetoothLeScanner returns null while Bluetooth is off; no scan starts then, but the
        // timeout still runs after 15 s.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    /**
     * Needs a live connection and the token parsed from GET_TOKEN_REPLY; without a connection it
     * does nothing. The answer arrives as OPEN_LOCK_REPLY in onLockReply.
     */
    public void beginUnlock() {
        if (baseData != null) {
            protocolManager.openBLELock(baseData.bluetoothGatt, GameData.bluetoothLocalData.token, GameData.bluetoothLocalData.blePwd.getBytes());
        }
    }

    public void clearTimer() {
        handler.removeCallbacks(timeOut);
    }

    public void disconnect() {
        // stopScan is skipped while Bluetooth is off, because the scanner refuses calls in that
        // state.
        if (scanner != null && adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
        if (baseData != null) {
            BluetoothGatt gatt = baseData.bluetoothGatt;
            // baseData is cleared before the GATT is closed, so any late callback for it fails
            // isCurrent and is ignored.
            baseData = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Logs the timeout and tears the session down. Retry calls connect again with the same
     * address, which restarts the 15 s timer; Cancel reports USER_CANCEL_SEARCH.
     */
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            logFlurry(FlurryKey.CONNECT_BLUETOOTH_OUTTIME, openLockMacAddress);
            LogUtil.addServerLog("ConnectTimeOut", "Can not connect " + openLockMacAddress + " in time");
            disconnect();
            if (isCheckLockStates) {
                report(BluetoothProtocolIdList.FINISH_ORDER_OUT_OF_TIME, 0);
            } else {
                HttpErrorHandleInfo.ShowAlertDialog(lan(LanguageIdList.CAN_NOT_FIND_BIKE_NEED_RETRY),
                        lan(LanguageIdList.RETRY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect(openLockMacAddress);
                            }
                        },
                        lan(LanguageIdList.CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(BluetoothProtocolIdList.USER_CANCEL_SEARCH, 0);
                            }
                        });
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleMoudle moudle = new BleMoudle();
            moudle.macAddress = result.getDevice().getAddress();
            moudle.power = result.getRssi();
            moudle.distance = moudle.getDistance(moudle.power);
            // Ignores results once the scan is stopped, while a connection is opening, or from
            // other devices, so the first match wins.
            if (scanner == null || baseData != null || !moudle.macAddress.equalsIgnoreCase(openLockMacAddress)) {
                return;
            }
            // baseData is null here, so this only stops the scan before connecting.
            disconnect();
            logFlurry(isCheckLockStates ? FlurryKey.END_ORDER_SCAN_BIKE_TIME : FlurryKey.OPEN_LOCK_SCAN_BIKE_TIME,
                    String.valueOf(SystemClock.elapsedRealtime() - scanStartTime));
            LogUtil.addServerLog("FindBike", "Found " + moudle.macAddress + " rssi " + moudle.power + " distance " + moudle.distance);
            BluetoothDevice device = result.getDevice();
            // autoConnect false makes a direct connection attempt. Setting baseData now makes
            // later scan results return early.
            baseData = new BluetoothBaseData(device.connectGatt(context, false, gattCallback), device);
        }
    };

    // GATT 回调来自蓝牙线程，统一转到主线程处理
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Connecting starts service discovery. A disconnect of the live GATT ends the session, and
        // the timeout, if still pending, then decides what to report.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(gatt)) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.addServerLog("ConnectBike", "Connected " + openLockMacAddress);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        disconnect();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prepare(gatt);
                }
            });
        }

        // A finished descriptor write means notifications are on; only then is the token
        // requested, because its reply comes back as a notification.
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(gatt)) {
                        protocolManager.getToken(gatt);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are taken on the callback's thread, before the posted task runs, so that
            // task sees this notification's value.
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLockReply(gatt, value);
                }
            });
        }
    };

    private boolean isCurrent(BluetoothGatt gatt) {
        // Compares references, so a GATT left from an earlier connect() fails.
        return baseData != null && baseData.bluetoothGatt == gatt;
    }

    // 找到锁的服务，打开通知后请求 token（描述符写完后在 onDescriptorWrite 里请求）
    private void prepare(BluetoothGatt gatt) {
        // Stops when the GATT is stale or lacks the lock service, the notify characteristic or the
        // write characteristic; the timeout then ends the session.
        BluetoothGattService service = isCurrent(gatt) ? gatt.getService(SERVICE_UUID) : null;
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        if (notify == null || service.getCharacteristic(WRITE_UUID) == null) {
            return;
        }
        protocolManager.initData(service.getCharacteristic(WRITE_UUID));
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
        // When the descriptor is missing, cannot be set or cannot be queued, the token is
        // requested at once instead of waiting for onDescriptorWrite.
        if (descriptor == null || !descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || !gatt.writeDescriptor(descriptor)) {
            protocolManager.getToken(gatt);
        }
    }

    private void onLockReply(BluetoothGatt gatt, byte[] value) {
        // Replies are decrypted with the stored bleKey before their id is read; a null value or a
        // null decrypt result drops the reply.
        byte[] data = value == null ? null : protocolManager.Decrypt(value, GameData.bluetoothLocalData.bleKey.getBytes());
        if (!isCurrent(gatt) || data == null) {
            return;
        }
        // Token reply leads to a power request that carries the token. The power reply leads
        // either to a status query on the end path or to CONNECT_PREPARE. Status and open replies
        // clear the timer and report. Other ids are ignored.
        switch (BluetoothProtocolIdList.sGetReplyIdFromData(data)) {
            case BluetoothProtocolIdList.GET_TOKEN_REPLY:
                GameData.bluetoothLocalData.parseTokenFromData(data);
                LogUtil.addServerLog("GetToken", "Get token from " + openLockMacAddress);
                protocolManager.getPower(gatt, GameData.bluetoothLocalData.token);
                break;
            case BluetoothProtocolIdList.GET_LOCK_POWER:
                // Byte 3 of the power reply is stored as the battery value, as a signed byte.
                GameData.deviceData.bleDeviceBattery = data[3];
                if (isCheckLockStates) {
                    protocolManager.getLockStatus(gatt, GameData.bluetoothLocalData.token);
                } else {
                    clearTimer();
                    report(BluetoothProtocolIdList.CONNECT_PREPARE, 0);
                }
                break;
            case BluetoothProtocolIdList.GET_LOCK_STATUS:
                clearTimer();
                LogUtil.addServerLog("LockState", "Lock state " + data[3]);
                // The status byte itself is reported as the protocol id.
                report(data[3], isEndOrder ? 1 : 0);
                break;
            case BluetoothProtocolIdList.OPEN_LOCK_REPLY:
                clearTimer();
                logFlurry(FlurryKey.OPEN_LOCK_SUCCESS, String.valueOf(data[3]));
                LogUtil.addServerLog("OpenLock", "Open lock reply " + data[3]);
                // The extra value is byte 3 of the open reply.
                report(BluetoothProtocolIdList.OPEN_LOCK_REPLY, data[3]);
                break;
            case BluetoothProtocolIdList.CLOSE_LOCK_REPLY:
                LogUtil.addServerLog("LockState", "Lock closed by rider");
                // Unlike the other replies, this one leaves the timer running.
                report(BluetoothProtocolIdList.LOCK_STATE_CLOSE, 1);
                break;
        }
    }

    private void report(int protocolId, int extraData) {
        // With no callback set, reports are dropped.
        if (callback != null) {
            callback.OnBlueToothOperationCallback(protocolId, extraData);
        }
    }

    private void logFlurry(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        FlurryUtil.setLogEvent(key, params);
    }

    // 提示文字来自页面通过 setNativeLanguage 传来的语言表
    private static String lan(String languageId) {
        return GameData.deviceData.langungeMap.get(languageId);
    }
}
