/*
 * Builds a token request frame from three empty arrays, so its 16 bytes are all zero.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

public class BluetoothGetTokenProtocol extends BluetoothBaseProtocol {
    public BluetoothGetTokenProtocol(){
        super(new byte[]{},new byte[0],new byte[0]);
    }
}
