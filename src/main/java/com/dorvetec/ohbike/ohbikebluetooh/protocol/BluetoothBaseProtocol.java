/*
 * Builds the 16-byte plaintext frame for a lock command by writing the command, password and token
 * arrays, in that order, into one buffer. The constructor copies the three arrays, and getResult
 * fills the buffer on its first call and keeps it in result for later calls.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BluetoothBaseProtocol {
    protected byte[] command;
    protected byte[] token;
    protected byte[] password;

    protected ByteBuffer result;

    /**
     * Returns the whole 16-byte backing array, so bytes past the written arrays stay zero. For
     * example, an empty command, a 6-byte password and a 4-byte token fill bytes 0 to 9 and leave
     * bytes 10 to 15 zero.
     */
    public byte[] getResult(){
        if(command == null || token == null || password == null){
            try{
                throw new Exception("wrong bluetooth data");
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        // If the three arrays hold more than 16 bytes in all, put throws a
        // BufferOverflowException, which is not caught here.
        if(result ==null){
            result = ByteBuffer.allocate(16);
            result.put(command);
            result.put(password);
            result.put(token);
        }

        if(result.capacity()<16){
            try{
                byte[] zerodata = new byte[16-result.capacity()];
                result.put(zerodata);
            }catch (Exception e)
            {
                Log.d("","");
            }
        }

        ((Buffer) result).flip();
        return result.array();
    }

    /**
     * Each array is cloned, so later changes by the caller don't alter the frame; a null argument
     * throws a NullPointerException here.
     */
    public BluetoothBaseProtocol(byte[] command,byte[] token,byte[] password){
        this.command = command.clone();
        this.password = password.clone();
        this.token = token.clone();
    }
}
