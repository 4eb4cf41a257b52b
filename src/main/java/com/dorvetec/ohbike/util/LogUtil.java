/*
 * Provides debug-only error logging and one static JSON object that gathers key/value pairs for
 * the server. The first addServerLog call fills that object with user and device fields from
 * GameData and Build.
 */
package com.dorvetec.ohbike.util;

import android.os.Build;
import android.util.Log;

import com.dorvetec.ohbike.data.GameData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {


    public static boolean isDebug = false;
    public static JSONObject serverLog;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void addServerLog(String key, String value) {

        try {
            // Built on first use, so GameData.userData and deviceData must be filled before then.
            // Later calls reuse the object, and JSONObject.put replaces a value that already has
            // that key.
            if (serverLog == null) {
                serverLog = new JSONObject();
                serverLog.put("userId", "" + GameData.userData.userId);
                serverLog.put("userName", GameData.userData.userEmailAddressOrPhoneNumber);
                serverLog.put("PhoneBrand", Build.BRAND);//手机品牌
                serverLog.put("PhoneModel", Build.MODEL);//手机型号
                serverLog.put("PhoneVersion", Build.VERSION.RELEASE);//手机版本
                serverLog.put("AppVersion", GameData.deviceData.appVersionName);//手机app版本
            }
            serverLog.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
