/*
 * Holds the string names for calls between the web page's JavaScript and native code. They cover
 * page changes, Bluetooth checks, login, search history, order state and button clicks. Each value
 * is a static final compile-time constant, so other classes copy the string in when they are
 * compiled; after changing a value, every class that uses it must be rebuilt.
 */
package com.dorvetec.ohbike.ohbikewebview;

public class DorvetecWebviewInvokeFuncNameList {
    public static final String SET_NATIVE_LANGUAGE = "setNativeLanguage";
    /*
        当根据 JS 方法请求跳转到指定页面的时候，webview 发送跳转的信息到 android 本地
     */
    public static final String JOIN_PAYAPAL_PAGE = "joinPayapalPage";

    /**
     * The value is written all in lowercase, unlike the camel-case values around it. Go by the
     * value, not by the constant name, when matching it against the page.
     */
    public static final String NEED_CHECK_BLUETOOTH_BEFORE_SCAN = "needcheckbluetoothbeforescan";

    public static final String CHANGE_TO_TEST_SERVER = "changeToTestServer";


    /**
     * The constant name speaks of opening Bluetooth, but the value is searchBluetoothDevice; the
     * value is the text that is passed.
     */
    public static final String NEED_OPEN_BLUETOOTH_DEVICE = "searchBluetoothDevice";

    public static final String JOIN_REPORT_PAGE = "joinReportPage";

    public static final String LEAVE_REPORT_PAGE = "leaveReportPage";

    public static final String JOIN_REGION_LIST_PAGE = "joinRegionListPage";

    public static final String LEAVE_REGION_LIST_PAGE = "leaveRegionListPage";

    public static final String SET_SIGNATURE = "setSignature";

    /**
     * The join value contains Campus, but the matching leave value below does not, so the two
     * names are not a simple join and leave pair when spelled out.
     */
    public static final String JOIN_CERTIFICATION_PAGE = "joinCampusCertificationPage";

    public static final String LEAVE_CERTIFICATION_PAGE = "leaveCertificationPage";

    public static final String CERTIFICATION_UPLOAD_IMAGE_URL = "getUploadCertificationImageUrl";

    public static final String SHARE_INVITE_CODE_PAGE = "shareInvitingCodePage";

    /**
     * 打开使用教程
     */
    public static final String OPEN_TUTORIAL = "openTutorial";

    /**
     * 当请求分享功能的时候，需要调用此方法分享到不同的社交网站
     */
    public static final String SHARE_TO_SNS = "";

    public static final String SUBMIT_ISSUE_CONTENT = "submitIssueContent";

    public static final String OPEN_FLASH_LIGHT = "openFlashLight";

    public static final String CLOSE_FLASH_LIGHT = "closeFlashLight";

    /**
     * The value getBikeId lacks the report prefix that the constant name carries.
     */
    public static final String REPORT_GET_BIKE_ID = "getBikeId";

    public static final String REPORT_BIKE_ISSUE_SUBMIT = "reportBikeIssueSubmit";

    /**
     * This value starts with a capital letter, as AppExit and IntoReportPagePlus do. Java string
     * comparison is case sensitive, so the exact case matters.
     */
    public static final String REPORT_ISSUEBY_TYPE_SUBMIT = "ReportIssueByTypeSubmit";

    public static final String REPORT_UPLOAD_IMAGE_URL = "getUploadImageUrl";

    public static final String APP_EXIT = "AppExit";

    /**
     * 设置推送消息功能的开闭
     */
    public static final String SET_NOTIFICATION = "setNotification";

    /**
     * 进入到report 页面
     */
    public static final String INTO_REPORT_PAGE_PLUS = "IntoReportPagePlus";

    /**
     * 点击重新搜索和connect蓝牙
     */
    public static final String RECONNECT_BLUETOOTH = "reconnectBlueTooth";

    public static final String CHECK_BLUETOOTH_DEVICE = "checkBluetoothDevice";

    /**
     * report 界面的picker item 关闭
     */
    public static final String PICKER_CLOSED = "pickerClosed";

    /**
     * js send user info to native func
     */
    public static final String SET_ORDER_ID = "setOrderId";

    public static final String SET_ORDER_STATUS = "setOrderStatus";

    public static final String SET_AK_AND_UK = "setAkAndUkToNative";

    /**
     * The three login values, facebooklogin, googlelogin and twitterlogin, are all in lowercase
     * with no camel case.
     */
    public static final String FACEBOOK_LOGIN = "facebooklogin";

    public static final String GOOGLE_LOGIN = "googlelogin";

    public static final String SEND_EMAIL_PACT = "sendEmailPact";

    public static final String TWITTER_LOGIN = "twitterlogin";

    public static final String SCAN_QR_CODE_READY = "scanQrCodeReady";

    public static final String SCAN_QR_CODE_CLOSE = "scanQrCodeClose";

    public static final String SHOW_GIVE_MARKS_BOX = "showGiveMarksBox";

    /**
     * The add, clear and get search-history names are three separate calls, each spelled with the
     * same searchHistory ending.
     */
    public static final String ADD_SEARCH_HISTORY = "addSearchHistory";

    public static final String CLEAR_SEARCH_HISTORY = "clearSearchHistory";

    public static final String GET_SEARCH_HISTORY = "getSearchHistory";

    public static final String PUSH_FLURRY_POINT = "pushFlurryPoint";

    public static final String CREATE_ORDER_COMPLETE = "createOrderComplete";

    public static final String CLICK_REPORT_BUTTON = "clickReportButton";

    public static final String CLICK_MANUAL_BUTTON = "clickManualButton";

    public static final String CLICK_PHONE_BUTTON = "clickPhoneButton";

    public static final String CLICK_END_ORDER_BUTTON = "clickEndOrderButton";


}
