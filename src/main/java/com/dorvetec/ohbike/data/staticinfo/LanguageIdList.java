/*
 * Shared text ids, each a String whose value is identical to its constant name. A lookup such as
 * LanguagePacketListData.GetLanWithLanId(LanguageIdList.OK) finds text only if the loaded XML
 * holds a languagepack whose key is exactly that string. Otherwise the lookup returns an empty
 * string.
 */
package com.dorvetec.ohbike.data.staticinfo;

public class LanguageIdList {
    //app
    public static final String OK="OK";
    /**
     * The string value, not the constant name, is the lookup key. Renaming a constant is harmless,
     * but editing its value changes which entry is found.
     */
    public static final String CANCEL="CANCEL";
    public static final String RETRY="RETRY";
    public static final String WARNING="WARNING";
    public static final String API_LOAD_ERROR="API_LOAD_ERROR";
    public static final String TIPS="TIPS";
    //MainPage
    public static final String PRESS_AGAIN_EXIT_APP="PRESS_AGAIN_EXIT_APP";
    /**
     * These are two separate ids, so each needs its own entry in the XML.
     */
    public static final String SCAN_FIR_TIPS="SCAN_FIR_TIPS";
    public static final String SCAN_SEC_TIPS="SCAN_SEC_TIPS";
    public static final String OHBIKE_HAS_NEW_VERSION="OHBIKE_HAS_NEW_VERSION";
    public static final String OHBIKE_HAS_NEW_VERSION_PLS_UPDATE="OHBIKE_HAS_NEW_VERSION_PLS_UPDATE";
    //Permission
    public static final String NEED_CAMERA_PERMISSION="NEED_CAMERA_PERMISSION";
    public static final String NEED_LOCATION_PERMISSION="NEED_LOCATION_PERMISSION";
    public static final String NEED_BLUETOOTH_PERMISSION="NEED_BLUETOOTH_PERMISSION";
    public static final String NEED_PHOTO_PERMISSION="NEED_PHOTO_PERMISSION";

    //Network
    public static final String CAN_NOT_FIND_BIKE="CAN_NOT_FIND_BIKE";
    public static final String SCAN="SCAN";
    public static final String USER_CAN_NOT_OPEN_LOCK="USER_CAN_NOT_OPEN_LOCK";
    public static final String CAN_NOT_FIND_BIKE_NEED_RETRY="CAN_NOT_FIND_BIKE_NEED_RETRY";
    public static final String USER_DEVICE_NOT_SUPPORT_BLUETOOTH="USER_DEVICE_NOT_SUPPORT_BLUETOOTH";
    public static final String BOOK_BIKE="BOOK_BIKE";
    public static final String SEARCH_LOCATION_DETAIL_FAILED="SEARCH_LOCATION_DETAIL_FAILED";
    public static final String CLICK_TO_BOOK="CLICK_TO_BOOK";
    public static final String CLICK_SEE_PATH="CLICK_SEE_PATH";
    public static final String NETWORK_NOT_VERY_WELL_PLS_RETRY="NETWORK_NOT_VERY_WELL_PLS_RETRY";
    public static final String CAN_NOT_GET_VERSION_INFO="CAN_NOT_GET_VERSION_INFO";
    public static final String VERSION_INFO_NOT_RIGHT="VERSION_INFO_NOT_RIGHT";
    /**
     * Name and value share the same spelling, so the XML key must use exactly this string.
     */
    public static final String UPLOAD_IMAGE_SUCESS="UPLOAD_IMAGE_SUCESS";
    public static final String UPLOAD_IMAGE_FAILED="UPLOAD_IMAGE_FAILED";


    //Payment Result
    public static final String PAYMENT_SUCCESSFUL="PAYMENT_SUCCESSFUL";
    public static final String PAYMENT_FAILED="PAYMENT_FAILED";
    public static final String PAYMENT_INVALID="PAYMENT_INVALID";
    public static final String PAYMENT_USER_CANCEL="PAYMENT_USER_CANCEL";
}
