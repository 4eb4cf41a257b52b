/*
 * Global network settings and mode constants. InitEnv overwrites the socket, HTTP, upload and
 * avatar addresses together with the key fields according to envStates. Code should therefore set
 * envStates first, call InitEnv, and only then read those addresses. Until InitEnv runs,
 * HTTP_IP_ADDRESS, UPLOAD_IMAGE_ADDRESS and AVATAR_SERVER_ADDRESS hold empty strings.
 */
package com.dorvetec.ohbike.data;

public class NetworkAdressEnv {

    public static final String HTML5_LANGUAGE_TYPE_CN="zh-CN";
    public static final String HTML5_LANGUAGE_TYPE_EN="en-US";
    /**
     * The three coordinate-system codes are 1, 2 and 3; NOW_MAP_LOCATION_TYPE is fixed at compile
     * time to the first of them.
     */
    public static final int LOCATION_TYPE_WGS84 = 1;//gps
    public static final int LOCATION_TYPE_GCJ02 = 2;//google china
    public static final int LOCATION_TYPE_BD09 = 3;//baidu
    public static final int NOW_MAP_LOCATION_TYPE = LOCATION_TYPE_WGS84;
    public static final int ENV_LOCAL = 0;
    public static final int ENV_LIVE_ON_13 = 1;
    public static final int ENV_LIVE_ON_131=2;
    public static String SOCKET_ADDRESS = "192.168.0.190";
    public static int SOCKET_PORT = 8282;
    public static String HTTP_IP_ADDRESS = "";
    public static String UPLOAD_IMAGE_ADDRESS = "";
    /**
     * Defaults to ENV_LIVE_ON_13, so an unchanged value makes InitEnv take the second case.
     */
    public static int envStates = ENV_LIVE_ON_13;
    public static String AVATAR_SERVER_ADDRESS = "";
    public static String VTC_PRIVATE_ID = "";
    public static String VTC_PRIVATE_KEY = "";
    public static int FINISH_PAGE_LOAD_ENV;
    /**
     * Starts at 0, the same value as LOGIN_TYPE_PHONE.
     */
    public static int loginType=0;
    public static String h5LanguageType="";
    public static String SAAS_VERSION_URL="https://api.example/v1/";
    public static String HOT_FIX_VERSION_URL = "http://updates.example/update/version.txt";
    /**
     * The public Google Maps Directions endpoint, which returns JSON.
     */
    public static String GOOGLE_DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    public static String PRE_VERSION_URL="http://pre-release.example/v1/";
    public static final int LOGIN_TYPE_PHONE=0;
    public static final int LOGIN_TYPE_EMAIL=1;
    public static final int ShowBikeBackRackMinZoomLevel=15;

    /**
     * Each case assigns the same set of fields, so whichever mode is chosen, no field keeps a
     * value left over from an earlier call.
     */
    public static void InitEnv() {
        switch (envStates) {
            case ENV_LOCAL:
                SOCKET_ADDRESS = "192.168.0.190";
                SOCKET_PORT = 8282;
                HTTP_IP_ADDRESS = "http://203.0.113.10/v1/";
                UPLOAD_IMAGE_ADDRESS = "http://203.0.113.20";
                AVATAR_SERVER_ADDRESS = "http://203.0.113.20/uc/uc_server/avatar.php?uid=";
                VTC_PRIVATE_ID = "YOUR_VTC_PRIVATE_ID";
                VTC_PRIVATE_KEY = "YOUR_VTC_PRIVATE_KEY";
                FINISH_PAGE_LOAD_ENV = ENV_LOCAL;
                break;
            case ENV_LIVE_ON_13:
                SOCKET_ADDRESS = "203.0.113.20";
                SOCKET_PORT = 8282;
                HTTP_IP_ADDRESS = "http://203.0.113.10/v1/";
                UPLOAD_IMAGE_ADDRESS = "http://203.0.113.20";
                AVATAR_SERVER_ADDRESS = "http://203.0.113.20/uc/uc_server/avatar.php?uid=";
                VTC_PRIVATE_ID = "YOUR_VTC_PRIVATE_ID";
                VTC_PRIVATE_KEY = "YOUR_VTC_PRIVATE_KEY";
                FINISH_PAGE_LOAD_ENV = ENV_LOCAL;
                break;
            case ENV_LIVE_ON_131:
                SOCKET_ADDRESS = "203.0.113.21";
                SOCKET_PORT = 8282;
                HTTP_IP_ADDRESS = "http://203.0.113.10/v1/";
                UPLOAD_IMAGE_ADDRESS = "http://media.example";
                AVATAR_SERVER_ADDRESS = "http://media.example/uc/uc_server/avatar.php?uid=";
                VTC_PRIVATE_ID = "YOUR_VTC_PRIVATE_ID_2";
                VTC_PRIVATE_KEY = "YOUR_VTC_PRIVATE_KEY";
                FINISH_PAGE_LOAD_ENV = 1;
                break;
            default:
                // Any envStates outside 0 to 2 raises an Error rather than an Exception, so
                // ordinary catch (Exception) blocks will not catch it.
                throw new Error("The Env is Wrong");

        }
    }

}
