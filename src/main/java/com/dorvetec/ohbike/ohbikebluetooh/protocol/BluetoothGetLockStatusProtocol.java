/*
 * Builds a lock-status request frame with an empty command, an empty password and the given token.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

public class BluetoothGetLockStatusProtocol extends BluetoothBaseProtocol {

    public BluetoothGetLockStatusProtocol(byte[] token) {
        super(new byte[]{}, token, new byte[0]);
    }
}
