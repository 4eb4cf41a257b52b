/*
 * Builds a power request frame with an empty command, an empty password and only the given token.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

public class BluetoothGetPowerProtocol extends BluetoothBaseProtocol {
    public BluetoothGetPowerProtocol(byte[] token) {
        super(new byte[]{}, token, new byte[0]);
    }
}
