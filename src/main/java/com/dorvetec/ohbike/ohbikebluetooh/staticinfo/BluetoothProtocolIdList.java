/*
 * Holds integer ids for lock replies, lock states and app events. It also has a helper that reads
 * a reply id from the first two bytes of a received packet.
 */
package com.dorvetec.ohbike.ohbikebluetooh.staticinfo;

public class BluetoothProtocolIdList {
    public static final int CLOSE_LOCK_REPLY = 0X0508;
    public static final int OPEN_LOCK_REPLY = 0X0502;
    public static final int LOCK_STATE_CLOSE = 0X01;
    public static final int LOCK_STATE_OPEN = 0X00;
    public static final int GET_LOCK_POWER = 0X0202;
    public static final int GET_TOKEN_REPLY = 0X0602;
    public static final int CONNECT_PREPARE = 65278;
    public static final int FINISH_ORDER_OUT_OF_TIME = 0XFDFD;
    public static final int USER_CANCEL_SEARCH = 0xFFFF;
    public static final int GET_LOCK_STATUS = 0X050F;


    public static int PARSE_ERROR_ERROR = -1;

    public static int sGetReplyIdFromData(byte[] data) {
        // Needs at least three bytes, although only the first two are read; shorter input gives
        // PARSE_ERROR_ERROR, which is -1.
        if (data.length >= 3) {
            // Combines the first byte as the high byte with the second; for example, 0x05 and 0x02
            // give 0x0502, equal to OPEN_LOCK_REPLY. Java bytes are signed, so a byte of 0x80 or
            // above is widened to a negative int before the shift and OR.
            return (((data[0]) << 8) | (data[1]));
        }else {
            return PARSE_ERROR_ERROR;
        }
    }
}
