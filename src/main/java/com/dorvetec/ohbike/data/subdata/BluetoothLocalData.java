/*
 * Holds the credentials for one Bluetooth lock (key, password, MAC address) and the 4-byte token
 * for an unlock request, each filled from data received elsewhere. parseLockDetailFromData sets
 * all three strings in one call. It takes them either from a decrypted JSON payload or from a raw
 * address string. parseTokenFromData overwrites the token from a received message.
 */
package com.dorvetec.ohbike.data.subdata;

import com.dorvetec.ohbike.util.TypeConvertUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 蓝牙锁相关的本地数据
public class BluetoothLocalData {
    public  String  blePwd      = "";
    public  String  bleKey      = "";
    public String   deviceMacAddress    =   "";

    //发起开锁 请求嘚token
    public byte[]   token      =   new byte[4];

    public BluetoothLocalData(){

    }

    //从得到的蓝牙消息中 解析出对应 的token 值
    public void parseTokenFromData(byte[] sorData) {
                    // Copies bytes at indexes 3 to 6 into the existing token array; sorData needs
                    // at least 7 bytes or arraycopy throws IndexOutOfBoundsException.
                    System.arraycopy(sorData, 3, this.token, 0, 4);

    }

    //解析锁的详情信息：不含 ':' 时为加密的 JSON 数据，否则直接视为 MAC 地址
    public void parseLockDetailFromData(String sorStr) {
        // sorStr must be non-null; for example "AA:BB:CC:DD:EE:FF" contains ':' and goes to the
        // else branch.
        if (!sorStr.contains(":")) {
            String lockDetailInfo = TypeConvertUtil.sDecodeAES256(sorStr, "YOUR_AES_KEY_HERE");
            try {
                JSONObject lockDetailObject = new JSONObject(lockDetailInfo);
                // getString throws JSONException when a key is absent, which lands in the catch
                // below.
                this.bleKey = lockDetailObject.getString("ble_key");
                this.blePwd = lockDetailObject.getString("ble_pwd");
                this.deviceMacAddress = lockDetailObject.getString("mac");
            } catch (JSONException e) {
                // On a parse failure all three are cleared, so no earlier lock's values are used.
                e.printStackTrace();
                this.bleKey = "";
                this.blePwd = "";
                this.deviceMacAddress = "";
            }
        } else {
            this.bleKey = new String(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            this.blePwd = "000000";
            // This branch keeps sorStr unchanged as the MAC and sets fixed key and password
            // values.
            this.deviceMacAddress = sorStr;
        }
    }
}
