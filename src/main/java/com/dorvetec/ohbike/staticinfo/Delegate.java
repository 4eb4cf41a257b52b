/*
 * Callback through which Bluetooth operations report a protocol id and extra value.
 */
package com.dorvetec.ohbike.staticinfo;

public class Delegate {

    public interface IBluetoothOperationCallback {
        void OnBlueToothOperationCallback(int protocolId, int extraData);
    }
}
