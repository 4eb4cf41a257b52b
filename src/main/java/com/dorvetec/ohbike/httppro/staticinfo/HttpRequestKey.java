/*
 * Integer request codes numbered 0 to 25 in steps of one, with no repeats, so each value names one
 * kind of request or result.
 */
package com.dorvetec.ohbike.httppro.staticinfo;

public class HttpRequestKey {

    public static final int CREATE_OR_LOGIN = 0;   //新用户登入

    public static final int LOGOUT = 1;   //退出登入

    public static final int OPEN_LOCKER = 2;   //开锁

    public static final int CHECK_LOCKER_STATUS = 3; //检查车锁状态

    public static final int GET_WE_CHAT_TOKEN_INFO = 4; //获取微信刷新token

    public static final int GET_WE_CHAT_USER_DETAIL_INFO = 5;   //获取user详情

    public static final int ANONYMITY_LOGIN = 6;  //匿名模式下的登入

    public static final int PUBLISH_CLIENT_VERSION_CODE = 7; //上报版本号

    public static final int GET_BIKES_LIST = 8;    //获取附近站点车转

    public static final int GET_PAYMENT_REQUEST = 9;   //获取支付密钥

    public static final int UPLOAD_IMAGE_SUCCESSFUL = 10;   //图片上传成功

    public static final int MODIFY_USER_NAME_SUCCESSFUL = 11;  //修改用户名成功

    public static final int GET_ROUTE_POINTS_FROM_GOOGLE_API = 12;  //获取路线点

    public static final int GET_BIKE_BACK_RACK_LIST = 13;   //获取车桩详情

    /**
     * Failure counterpart to code 10; upload success and failure get separate codes rather than
     * one code plus a status.
     */
    public static final int UPLOAD_IMAGE_FAILED = 14; //图片上传失败

    public static final int GET_HOTFIX_VERSION = 15;

    public static final int GET_HOTFIX_DATA = 16;

    public static final int GET_VERSION_DATA = 17;

    public static final int UPLOAD_IMG_TO_ZENDESK = 18;

    public static final int SUMBIT_ISSUE_TO_ZENDESK = 19;

    /**
     * Error codes 20 and 21 follow the same split as 18 and 19 for the Zendesk upload and submit.
     */
    public static final int UPLOAD_IMG_TO_ZENDESK_ERROR = 20;

    public static final int SUMBIT_ISSUE_TO_ZENDESK_ERROR = 21;

    public static final int GET_GEOFENCING = 22;

    public static final int UPLOAD_CERTIFICATION_IMAGE_SUCCESSFUL = 23;

    /**
     * Failure counterpart to 23, as 14 is to 10.
     */
    public static final int UPLOAD_CERTIFICATION_IMAGE_FAILED = 24;

    /**
     * Highest code in use; a new key should take 26 so values stay unique.
     */
    public static final int GET_MAPQUEST_POI_DATA_SUCCESSFUL = 25;

}
