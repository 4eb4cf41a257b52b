/*
 * Estimates distance from a BLE signal-strength reading using a log-distance model.
 */
package com.dorvetec.ohbike.ohbikebluetooh.data;

public class BleMoudle {
    private static final double A_Value = 50;     //RSSI和距离相关系数
    private static final double n_Value = 2.1;     //RSSI和距离相关系数

    public  String  macAddress = "";
    public int power = 0;
    public double distance = 0;

//    RSSI    to      Distance
    public double getDistance(int power) {
        // Computes 10^((|power| - 50) / 21); power -71 gives exponent 1 and distance 10, while -50
        // gives distance 1.
        int rssi = Math.abs(power);
        double power_value = (rssi - A_Value) / (10 * n_Value);
        return Math.pow(10, power_value);
    }


}
