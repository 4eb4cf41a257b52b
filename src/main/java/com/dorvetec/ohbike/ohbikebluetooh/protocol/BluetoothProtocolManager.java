/*
 * Sends commands to a connected BLE lock. Each public request builds a protocol frame and takes
 * its 16-byte result. sendData then encrypts that frame with AES in ECB mode without padding,
 * using the bytes of GameData.bluetoothLocalData.bleKey, and writes it to the stored
 * characteristic through the given BluetoothGatt. initData must run before any request, because
 * sendData writes through writeCharacteristic.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvetec.ohbike.data.GameData;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于创建蓝牙连接后的具体蓝牙通信发送指令
 */
public class BluetoothProtocolManager {
    /**
     * Set only by initData; a request made before initData reaches sendData with this still null.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public void initData(BluetoothGattCharacteristic writeCharacteristic){
        this.writeCharacteristic = writeCharacteristic;
    }

    /**
     * 蓝牙开单车
     */
    public void openBLELock(BluetoothGatt useBluetoothGatt,byte[] nowtoken, byte[] nowPassword){
        BluetoothOpenLockProtocol openLockProtocol = new BluetoothOpenLockProtocol(nowtoken,nowPassword);
        sendData(useBluetoothGatt,openLockProtocol.getResult());
    }

    /**
     * 获取蓝牙token
     */
    public void getToken(BluetoothGatt useBluetoothGatt){
        BluetoothGetTokenProtocol getTokenProtocol = new BluetoothGetTokenProtocol();
        sendData(useBluetoothGatt,getTokenProtocol.getResult());
    }

    /**
     * 获得锁的电量
     */
    public void getPower(BluetoothGatt useBluetoothGatt,byte[] nowtoken){
        BluetoothGetPowerProtocol getPowerProtocol = new BluetoothGetPowerProtocol(nowtoken);
        sendData(useBluetoothGatt,getPowerProtocol.getResult());
    }

    /**
     * 获得锁的状态
     */
    public void getLockStatus(BluetoothGatt useBluetoothGatt,byte[] nowtoken){
        BluetoothGetLockStatusProtocol getLockStatusProtocol = new BluetoothGetLockStatusProtocol(nowtoken);
        sendData(useBluetoothGatt,getLockStatusProtocol.getResult());
    }

    /**
     * If Encrypt returns null, nothing is written and the caller gets no sign of the failure.
     */
    private void sendData(BluetoothGatt useBluetoothGatt,byte[] sorData){
        // getBytes uses the platform default charset. AES accepts only 16, 24 or 32 key bytes; any
        // other length makes init throw, so Encrypt returns null.
        byte[] encryptedData = Encrypt(sorData,GameData.bluetoothLocalData.bleKey.getBytes());
        if(encryptedData!=null)
        {
            writeCharacteristic.setValue(encryptedData);
            useBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * 加密
     * @param sSrc 发送的明文信息byte[]
     * @param sKey 蓝牙键值
     * @return 返回发送的密文信息byte[]
     */
    public byte[] Encrypt(byte[] sSrc, byte[] sKey) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            // NoPadding needs input whose length is a multiple of 16. The frames from getResult
            // are exactly 16 bytes; any other length makes doFinal throw, and the catch turns that
            // into null.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(sSrc);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密（Encrypt 的逆运算），用于锁发回的通知
     */
    public byte[] Decrypt(byte[] sSrc, byte[] sKey) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // As in Encrypt, input that is not whole 16-byte blocks, or a bad key length, makes
            // this return null instead of throwing.
            return cipher.doFinal(sSrc);
        } catch (Exception e) {
            return null;
        }
    }
}
