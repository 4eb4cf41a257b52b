/*
 * Holds a Bluetooth device together with its GATT connection as one value.
 */
package com.dorvetec.ohbike.ohbikebluetooh.data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BluetoothBaseData {

    public BluetoothDevice device;
    public BluetoothGatt bluetoothGatt;

    /**
     * Arguments come gatt first, then device, the reverse of the field order.
     */
    public BluetoothBaseData(BluetoothGatt gatt, BluetoothDevice device){
        this.device = device;
        this.bluetoothGatt = gatt;
    }

}
