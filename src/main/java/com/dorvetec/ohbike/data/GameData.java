/*
 * Process-wide static state holding the current user, device and Bluetooth data objects. Init must
 * run before any reader, for example ZendeskCustomTag, touches these fields, or that reader gets
 * null.
 */
package com.dorvetec.ohbike.data;

import com.dorvetec.ohbike.data.subdata.BluetoothLocalData;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.data.subdata.UserData;

public class GameData {
    public static UserData userData;
    public static DeviceData deviceData;
    public static BluetoothLocalData bluetoothLocalData;
    private static final String REPORT_LOCAL_DATA_KEY="UserReportInfo";

    /**
     * Replaces all three holders with fresh instances, so calling it again discards any data
     * already stored in them.
     */
    public static void Init() {
        userData = new UserData();
        deviceData = new DeviceData();
        bluetoothLocalData = new BluetoothLocalData();
    }

    public static String getUserAvatarUrlWithAvatarId(int avatarId) {
        return  "";
    }

}
