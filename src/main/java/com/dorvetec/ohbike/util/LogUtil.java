package com.dorvetec.ohbike.util;

import android.os.Build;
import android.util.Log;

import com.dorvetec.ohbike.data.GameData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {


    public static boolean isDebug = false;
    public static JSONObject jsonObject;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void addServerLog(String key, String value) {

        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("userId", "" + GameData.userData.userId);
                jsonObject.put("userName", GameData.userData.userEmailAddressOrPhoneNumber);
                jsonObject.put("PhoneBrand", Build.BRAND);//手机品牌
                jsonObject.put("PhoneModel", Build.MODEL);//手机型号
                jsonObject.put("PhoneVersion", Build.VERSION.RELEASE);//手机版本
                jsonObject.put("AppVersion", GameData.deviceData.appVersionName);//手机app版本
            }
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
