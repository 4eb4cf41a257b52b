/*
 * Builds an open-lock frame with an empty command, followed by the given password and token.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

public class BluetoothOpenLockProtocol extends BluetoothBaseProtocol {

    public BluetoothOpenLockProtocol(byte[] token,byte[] password) {
        super(new byte[]{}, token, password);
    }
}
