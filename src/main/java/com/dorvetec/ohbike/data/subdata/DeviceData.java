/*
 * Mutable holder of device, app-version and layout values plus the current order status, which
 * starts at ORDER_STATUS_STANDBY (1); ORDER_STATUS_RIDING is 0.
 */
package com.dorvetec.ohbike.data.subdata;

import android.support.v4.util.ArrayMap;

public class DeviceData {
    public String deviceKey = "" ;
    public String appVersionName = "" ;
    public String deviceModel = "" ;

    public float userClickY ;
    public float deviceWebHeightRate = 0 ;
    public float deviceWebWidthRate = 0 ;
    public float topBarHeight = 0 ;


    //当前APP蓝牙周边盒子电量
    public   int bleDeviceBattery   =   0 ;

    //订单状态
    public static int ORDER_STATUS_RIDING = 0 ;
    public static int ORDER_STATUS_STANDBY = 1 ;
    public int  orderStatus     =   ORDER_STATUS_STANDBY;
    public ArrayMap<String, String> langungeMap = new ArrayMap<>();

    /** 检查当前订单是否处于待机状态 */
    public boolean checkNowOrderIsStandBy(){
       // True only when orderStatus equals 1, the standby value.
       return this.orderStatus == ORDER_STATUS_STANDBY ;
    }

    public DeviceData(){
        this.orderStatus = ORDER_STATUS_STANDBY ;
    }
}
