/*
 * Runs the app's main screen: an XWalk web page laid over a native map and wired to native
 * features through the "indexPlugin" JavaScript interface. The page calls in through the
 * @JavascriptInterface methods. Most calls go through callSystemFunction, which decodes a Base64
 * JSON argument array and dispatches on a function name to Bluetooth lock control, signed HTTP
 * requests, QR scanning, social logins, sharing, search history and support tickets. Results
 * return to the page through MainSceneWebviewDelegate, from the HttpManager responder, the
 * Bluetooth callback, the login and push callbacks and onActivityResult. State is shared through
 * the static GameData, NowShowPage.nowPageId and SharedPreferences. indexready has to arrive
 * before the page is sent user info, location and push data.
 */
package com.dorvetec.ohbike.wxapi;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.pelvono.OhBikeApplication;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.GUI.AdPageDialog;
import com.dorvetec.ohbike.GUI.IScanQRCodeResultCallback;
import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.dorvetec.ohbike.activity.GuideDialog;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.FlurryKey;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.ZendeskModel;
import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomTag;
import com.dorvetec.ohbike.googlemapservice.MapManager;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.httppro.staticinfo.HttpRequestKey;
import com.dorvetec.ohbike.httppro.callback.PeimissioDialogCallback;
import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.dorvetec.ohbike.login.FacebookLoginManager;
import com.dorvetec.ohbike.login.GoogleLoginManager;
import com.dorvetec.ohbike.login.TwitterLoginCallback;
import com.dorvetec.ohbike.login.TwitterLoginManager;
import com.dorvetec.ohbike.ohbikebluetooh.OhBikeBluetoothAdapter;
import com.dorvetec.ohbike.ohbikebluetooh.staticinfo.BluetoothProtocolIdList;
import com.dorvetec.ohbike.ohbikewebview.AndroidBug5497Workaround;
import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;
import com.dorvetec.ohbike.ohbikewebview.OhBikeWebviewHtmlNodes;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.dorvetec.ohbike.service.LocationService;
import com.dorvetec.ohbike.staticinfo.Delegate.IBluetoothOperationCallback;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.staticinfo.PaymentStatic;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SensorEventUtils;
import com.dorvetec.ohbike.util.SystemLauguageUtil;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.ohbike.util.ThreadPoolUtils;
import com.dorvetec.vbike.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Implements the Facebook, QR-scan, permission-dialog, push and Twitter callback interfaces
 * itself, so each of those components reports straight back to this activity. Google sign-in
 * results arrive in onGoogleLoginSuccess and onGoogleLoginFailed after googleBeginLogin(this), and
 * that static callback reference is dropped in onDestroy.
 */
public class WXEntryActivity extends FragmentActivity implements FacebookCallback<LoginResult>,
        IScanQRCodeResultCallback, PeimissioDialogCallback, PushCallback, TwitterLoginCallback {
    private static final String LTAG = WXEntryActivity.class.getSimpleName();
    /**
     * Milliseconds the refresh button stays hidden after stopRefreshButtonAnimation, before it is
     * shown again.
     */
    private static final int REFRESH_BUTTON_SHOW_TIME = 3000;
    /**
     * Milliseconds the refresh animation runs before a pool thread calls
     * stopRefreshButtonAnimation.
     */
    private static final int REFRESH_BUTTON_SHOW_ANIMATION_TIME = 3000;
    /**
     * Static reference to the current instance. It is set in onCreate before the delegate is built
     * and is used by the UI-thread runnables, the album cursor query and the upload toasts.
     */
    private static Context mContext;
    public MainSceneWebviewDelegate webviewDelegate;
    private MapManager mapManager;
    public HttpManager httpManager;
    private ScanQRCodeView scanQRCodeView;
    private ShareActionProvider mShareActionProvider;
    private String uploadImagePath;
    /**
     * Set by initCamera and cleared by scanQrCodeClose; onPause and onResume forward to the
     * scanner only while it is true.
     */
    private Boolean isJoinScan = false;
    private OhBikeBluetoothAdapter bluetoothAdapter;
    FrameLayout layout;
    private FacebookLoginManager facebookLoginManager;
    /**
     * Tag sent by the page with getBikeId and the upload-image calls. It is handed back unchanged
     * with scan results and uploaded image URLs so the page can match each result to where it came
     * from.
     */
    private String reportClass;
    /**
     * Maps each image URL uploaded for a report to the token returned with it. The
     * UPLOAD_IMG_TO_ZENDESK response fills it and submitReport reads it. It is dropped after a
     * submission succeeds or when the report page is left.
     */
    private ArrayMap<String, String> zendeskMap;
    private DorvetecXWalkView webview;
    /**
     * Recent search words, oldest first, at most five, mirrored to SharedPreferences. It is null
     * when the stored text failed to parse in onCreate.
     */
    private JSONArray searchHistory;
    private GoogleLoginManager googleLoginManager;
    /**
     * Set when the location request with code 1008 is denied; the delayed path in
     * showPermissionDialog shows its dialog only while this is true.
     */
    private boolean isRefuseLocationPermission = false;
    /**
     * Becomes true when the page sends setNativeLanguage. Until then showPermissionDialog defers
     * its dialog by three seconds.
     */
    private boolean isIndexReady = false;
    private SensorEventUtils sensorEventUtils;
    /**
     * Set by indexready once the page reports that it has loaded.
     */
    public boolean isH5Ready = false;
    private TwitterLoginManager twitterLoginManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes this instance before any
        // view, manager or callback is set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main_layout);
        // When the static user data is null, control moves to the splash screen. Everything below
        // reads GameData.userData, including the HttpManager constructor, so none of it may run in
        // that case.
        if (restartActivity()) {
            return;
        }
        PushAgent.getInstance(this).onAppStart();
        layout = (FrameLayout) findViewById(R.id.root_layout);
        // Static hook through which PerimissUtil calls onPeimissioDialogCallback on this instance.
        PerimissUtil.peimissioDialogCallback = this;
        AndroidBug5497Workaround.assistActivity(this);
        mapManager = new MapManager(this, savedInstanceState);
        ((OhBikeApplication) getApplication()).pushCallback = this;
        // Must be assigned before the delegate below is built, because mContext is passed to its
        // constructor.
        mContext = this;
        HttpErrorHandleInfo.changeContext(this);
        AdPageDialog.getAdPageDialog(this).show();
        webview = (DorvetecXWalkView) findViewById(R.id.main_webview);
        // Sizes the web view to the content height reported by SystemUtils rather than to the
        // parent's height.
        int webviewHeight = SystemUtils.getContentHeight(WXEntryActivity.this);
        webview.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                webviewHeight));
        // Holds the named page regions registered through initHtmlNodes, addHtmlNode and
        // modifyHtmlNode, and removed through removeHtmlNode.
        webview.htmlNodes = new OhBikeWebviewHtmlNodes();
        webview.setUIClient(new XWalkUIClient(webview));
        // 设置shouldInterceptLoadRequest回调处理器
        webview.setResourceClient(new XWalkResourceClient(webview) {
            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                // A URL containing _target=_blank is opened in the external browser. The request
                // is still passed to the default handler afterwards.
                if (url.contains("_target=_blank")) {
                    SystemUtils.openBrowserWithUrl(WXEntryActivity.this,url);
                }
                return super.shouldInterceptLoadRequest(view, url);
            }
        });
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Exposes every @JavascriptInterface method of this activity to page scripts under the
        // name indexPlugin.
        webview.addJavascriptInterface(this, "indexPlugin");
        webview.load(((String) SPUtils.get(this, "HotFix", ";;;file:///android_asset/www/index.html")).split(";")[3] + "?languageName=" + SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this), null);
        webview.setZOrderOnTop(true);
        webviewDelegate = new MainSceneWebviewDelegate(mContext, webview);
        // The map manager pushes location and map data to the page through this delegate, so it
        // needs the delegate before any map callback fires.
        mapManager.setWebviewDelegate(webviewDelegate);
        mContext = this;
        // Every HTTP result goes to httpRespondFunc and every failure to httpErrorCallback, both
        // keyed by protocol id. The token and device fields are read once here, and after login
        // updateUserKeyForHeader replaces the token.
        httpManager = new HttpManager(new IHttpResponder() {
            @Override
            public void loadError(int protocolId, String statsCode) {
                httpErrorCallback(protocolId, statsCode);
            }

            @Override
            public void callback(int protocolId, String data) {
                httpRespondFunc(protocolId, data);
            }
        }, GameData.userData.userToken, GameData.deviceData.deviceKey, GameData.deviceData.appVersionName, GameData.deviceData.deviceModel);
        // The scanner view is placed at the web view's child index in the root layout so it sits
        // in the same layer position.
        scanQRCodeView = new ScanQRCodeView(mContext, layout, layout.indexOfChild(webview));
        scanQRCodeView.callback = this;
        // The sensor helper works with the scanner view and the delegate. setNowPage registers it
        // when the scan page is joined and unregisters it on other scan-page events.
        sensorEventUtils = new SensorEventUtils(WXEntryActivity.this, webviewDelegate, scanQRCodeView);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_user_search_history), MODE_PRIVATE);
        // A missing or empty stored value starts an empty history. A stored value that is not
        // valid JSON leaves searchHistory null, and the history cases in callSystemFunction handle
        // that.
        if (sharedPreferences.getString(getString(R.string.key_word_user_search_history), "").equals("")) {
            searchHistory = new JSONArray();
        } else {
            try {
                searchHistory = new JSONArray(sharedPreferences.getString(getString(R.string.key_word_user_search_history), "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes permission results by request code. This class requests 1001 and 1005 itself and
        // passes 1006 to checkBlueToothPermission. Each case acts only on the first entry of
        // grantResults.
        switch (requestCode) {
            //相机
            case 1000:
            case 1002:
                // If the result is empty or denied, the live CAMERA permission is checked again. A
                // grant that is already in place still opens the camera, and only a real denial
                // shows the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromCamera(this);
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        SystemUploadImageUtil.getImageFromCamera(this);
                    } else {
                        String language = SystemLauguageUtil.getCurrentLauguage(this);
                        PerimissUtil.showDialog(this, getString(R.string.android_camera_permissions)
                                , getString(R.string.cancel), getString(R.string.settings), true);
                    }
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromAlbum(this);
                }
                break;
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts map location tracking as soon as location access is granted.
                    mapManager.initMapLocationData();
                }
                break;
            case 1005:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 1005 is requested by scanQrCodeReady. A grant opens the QR scanner and a
                    // denial offers the settings dialog with the camera message.
                    initCamera();
                } else {
                    String language = SystemLauguageUtil.getCurrentLauguage(this);
                    PerimissUtil.showDialog(this, getString(R.string.android_camera_permissions)
                            , getString(R.string.cancel), getString(R.string.settings), true);
                }
                break;
            case 1006:
                //蓝牙
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the connection to the lock whose MAC address was stored in GameData
                    // before the permission prompt.
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                }
                break;
            case 1007:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            case 1008:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A runtime grant can still be overridden at the app-op level. Location
                    // tracking starts and the dialog is hidden only when the fine-location op is
                    // not MODE_IGNORED.
                    int isTurnOnLocationServer = PerimissUtil.checkOp(this, PerimissUtil.OP_GPS,
                            AppOpsManager.OPSTR_FINE_LOCATION);
                    if (isTurnOnLocationServer != AppOpsManager.MODE_IGNORED) {
                        PerimissUtil.hideDialog();
                        mapManager.initMapLocationData();
                    }
                } else {
                    // The refusal is recorded before the dialog is requested so that the delayed
                    // path in showPermissionDialog also shows it.
                    isRefuseLocationPermission = true;
                    showPermissionDialog();
                }
                break;
            case 8888:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }

    /**
     * Once the page's language data has arrived, the location-settings dialog is shown at once.
     * Before that, a handler waits 3000 ms and shows it only if fine location is still not granted
     * and a refusal was recorded.
     */
    private void showPermissionDialog() {
        String language = SystemLauguageUtil.getCurrentLauguage(this);
        if (isIndexReady) {
            PerimissUtil.showDialog(this, getString(R.string.android_location_permissions)
                    , getString(R.string.cancel), getString(R.string.settings), false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //延迟执行的代码
                    if (!PerimissUtil.selfPermissionGranted(WXEntryActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (isRefuseLocationPermission) {
                            PerimissUtil.showDialog(WXEntryActivity.this, getString(R.string.android_location_permissions)
                                    , getString(R.string.cancel), getString(R.string.settings), false);
                        }
                    }
                }
            }, 3000);
        }

    }

    /**
     * An empty word triggers no POI search and so no result reaches the page.
     */
    private void getSearchRecommandData(String word) {
        if (!word.equals("")) {
            mapManager.getPOIListFromWords(word);
        }
    }

    /**
     * Called by the page when it has loaded. It asks for the page's language and registers the
     * support SDK with the stored identity. If no user id is set, it sends a cleared user record,
     * then sends the full record with the cached order id. After that it sends the location,
     * registers the push alias, asks the page for its ak/uk pair and passes on any push payload
     * the activity was launched with.
     */
    @JavascriptInterface
    public void indexready() {
        isH5Ready = true;
        webviewDelegate.getNativeLanguage();
        String jwtIdentity = (String) SPUtils.get(this, "zendeskJwtIdentity", "");
        // The identity is an empty string until setAkAndUkToNative has stored one.
        ZendeskCustomTag.registratrationZendesk(jwtIdentity);

        // Order id saved by the setOrderId case; empty when none is stored.
        String cachedOrderIdFromH5 = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE).getString("orderId", "");
        retryInitUserInfo();
        webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName()
                , GameData.deviceData.deviceKey, GameData.deviceData.appVersionName
                , GameData.deviceData.deviceModel, NetworkAdressEnv.loginType
                , SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this), cachedOrderIdFromH5, String.valueOf(GameData.userData.isCheckBox), getResources().getString(com.zendesk.sdk.R.string.app_name) + " " + GameData.deviceData.appVersionName, String.valueOf(GameData.userData.userId), GameData.userData.userEmailAddressOrPhoneNumber, GameData.userData.userChooseArea);

        mapManager.setLocationToH5();
        addPushAlias(String.valueOf(GameData.userData.userId));
        webviewDelegate.getAkAndUkFromH5();

        dealWithClickPushMessage();

    }

    /**
     * If a push registration id already exists, the server is told at once and the alias is set.
     * Otherwise push is enabled and the same work runs once registration completes, using
     * setExclusiveAlias instead. The alias in both branches is the user id from GameData, while
     * the server call uses the userId argument.
     */
    private void addPushAlias(String userId) {
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        final String registrationId = mPushAgent.getRegistrationId();
        if (!registrationId.isEmpty()) {
            webviewDelegate.updateTokenKeyToServer(registrationId, userId, "2");
            mPushAgent.setAlias(String.valueOf(GameData.userData.userId), getResources().getString(R.string.umeng_alias));
        } else {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(final String registrationId) {
                    // The work is posted through a Handler created on the thread that delivers
                    // onRegistered.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            webviewDelegate.updateTokenKeyToServer(registrationId, userId, "2");
                            LogUtil.e("device_token111", registrationId);
                            mPushAgent.setExclusiveAlias(String.valueOf(GameData.userData.userId), getResources().getString(R.string.umeng_alias));
                        }
                    });

                }
            });
        }
    }

    /**
     * Deletes the push alias for the current user id and re-sends the registration id to the
     * server, logging and ignoring any exception. It reads the user id, so it must run before
     * clearUserInfo sets it to 0, as logoutcompelete does.
     */
    private void removeAlias(){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        try {
            mPushAgent.deleteAlias(String.valueOf(GameData.userData.userId), getResources().getString(R.string.umeng_alias));
            webviewDelegate.updateTokenKeyToServer(mPushAgent.getRegistrationId(), String.valueOf(GameData.userData.userId), "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the "custom" extra from the current intent, which onNewIntent keeps up to date, and
     * passes it to the page's exchange panel. The value is null when the bundle has no such key.
     */
    private void dealWithClickPushMessage(){
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                String messageBody = bundle.getString("custom");
                webviewDelegate.showExchangePanel(messageBody);
            }
        }
    }

    @JavascriptInterface
    public void getNowPhoneLocation() {
        mapManager.getNowPhoneLocation();
    }


    /**
     * Reads records of five tokens: a name followed by four numbers parsed as floats. For example
     * "btn|10|20|100|40" stores one element named btn with 10, 20, 100 and 40. A token count that
     * is not a multiple of five throws an Error, and a non-numeric token throws
     * NumberFormatException.
     */
    private void parsehtmlNode(String[] arr) {
        if (arr.length % 5 != 0) {
            throw new Error("elements length not correct");
        }
        for (int i = 0; i < arr.length; i += 5) {
            webview.htmlNodes.putHTMLElement(arr[i],
                    Float.valueOf(arr[i + 1]),
                    Float.valueOf(arr[i + 2]),
                    Float.valueOf(arr[i + 3]),
                    Float.valueOf(arr[i + 4]));
        }
    }

    @JavascriptInterface
    public void initHtmlNodes(String htmlNode) {
        // The pipe is escaped because split takes a regular expression and a bare | means
        // alternation.
        String[] arr = htmlNode.split("\\|");
        parsehtmlNode(arr);
    }

    @JavascriptInterface
    public void addHtmlNode(String htmlNode) {
        String[] arr = htmlNode.split("\\|");
        parsehtmlNode(arr);
    }

    /**
     * Only the name at every fifth position is used; the four number tokens of each record are
     * skipped.
     */
    @JavascriptInterface
    public void removeHtmlNode(String htmlNode) {
        String[] arr = htmlNode.split("\\|");
        for (int i = 0; i < arr.length; i += 5) {
            webview.htmlNodes.removeHTMLElement(arr[i]);
        }
    }

    /**
     * Uses the same parsing and storing path as addHtmlNode.
     */
    @JavascriptInterface
    public void modifyHtmlNode(String htmlNode) {
        String[] arr = htmlNode.split("\\|");
        parsehtmlNode(arr);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapManager.onStop();
    }

    /**
     * Main entry point from the page. data is Base64 text of a JSON array whose items are read by
     * position for each function name. For example, getBikeId with the Base64 of ["A1"] sets
     * reportClass to "A1". A JSONException anywhere is printed and ends the call, skipping the
     * rest of that case. Some cases post their work with runOnUiThread. An unknown name does
     * nothing.
     */
    @JavascriptInterface
    public void callSystemFunction(String functionName, String data) {
        try {
            JSONArray noBase64Data = new JSONArray(
                    new String(Base64.decode(data, Base64.DEFAULT)));
            switch (functionName) {
                case "checkBluetoothDevice":
                    // Lock details from the first argument go into GameData.bluetoothLocalData
                    // before connecting, because connect reads the MAC address from there.
                    GameData.bluetoothLocalData.parseLockDetailFromData(noBase64Data.getString(0));
                    initBluetoothManager();
                    // The loading bar is cleared first and turned back on only if a lock-state
                    // check actually starts below.
                    webviewDelegate.setLoadingBarType("0");
                    // checkLocationEnable returns true when location is off, after showing the
                    // dialog. The check therefore runs only with location on and Bluetooth
                    // permission held. 1009 is also the request code that onActivityResult uses to
                    // resume this check after the Bluetooth prompt.
                    if (!checkLocationEnable() && bluetoothAdapter != null
                            && bluetoothAdapter.checkBlueToothPermission(1009)) {
                        webviewDelegate.setLoadingBarType("1");
                        // Marks this connection as a lock-state check, as opposed to the unlock
                        // path in searchBluetoothDevice, which sets the flag to false.
                        bluetoothAdapter.isCheckLockStates = true;
                        bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                        LogUtil.addServerLog("closeLock", "try to Close Lock");
                    }
                    break;
                case "searchBluetoothDevice":
                    // Unlike checkBluetoothDevice, this connects without checking location or
                    // Bluetooth permission first.
                    GameData.bluetoothLocalData.parseLockDetailFromData(noBase64Data.getString(0));
                    initBluetoothManager();
                    bluetoothAdapter.isCheckLockStates = false;
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    LogUtil.addServerLog("openLock", "try to Open Lock");
                    break;
                case "setSignature":
                    // The second argument names the request. The first is itself Base64 of the
                    // signed JSON body, so it is decoded once more here.
                    String requestName = noBase64Data.getString(1);
                    String detailJsonData = new String(Base64.decode(noBase64Data.getString(0), Base64.DEFAULT));
                    switch (requestName) {
                        case "getBikeListSignature":
                            httpManager.getBikesListSaas(new JSONObject(detailJsonData));
                            break;
                        case "getGeofenceSignature":
                            // The geofence request is skipped while httpManager.isAddGeofence is
                            // set.
                            if (!httpManager.isAddGeofence) {
                                httpManager.getGeofence(new JSONObject(detailJsonData));
                            }
                            break;
                        case "recharge":
                            httpManager.getPaymentRequestSaas(new JSONObject(detailJsonData));
                            break;
                        case "uploadAvatarImage":
                            // uploadImagePath is the album file path stored by onActivityResult
                            // for request code 4.
                            httpManager.uploadImageToServerSaas(SystemUploadImageUtil.zoomImageForTitleImage(uploadImagePath, this), new JSONObject(detailJsonData));
                            break;
                        case "uploadNormalImage":
                            // mImagePath is the image path held by SystemUploadImageUtil. Nothing
                            // is uploaded and the loading bar stays unchanged when it is empty.
                            if (!SystemUploadImageUtil.mImagePath.isEmpty()) {
                                webviewDelegate.setLoadingBarType("1");
                                httpManager.uploadImgToZendesk(this, SystemUploadImageUtil.mImagePath);
                            }
                            break;
                        case "uploadCertificationNormalImage":
                            webviewDelegate.setLoadingBarType("1");
                            httpManager.uploadCertificationImageToServerSaas(SystemUploadImageUtil.zoomImageForTitleImage(uploadImagePath, this), new JSONObject(detailJsonData));
                            // falls through, the bike rack list is requested as well
                        case "getBikeBackRackList":
                            httpManager.getBikeRackList(new JSONObject(detailJsonData));
                            break;
                        case "uploadLogSignature":
                            httpManager.uploadLog(new JSONObject(detailJsonData));
                            break;
                    }
                    break;
                case "scanQrCodeReady":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The map is hidden while the scanner shows and is restored by
                            // scanQrCodeClose. Without camera permission, request 1005 is raised
                            // and onRequestPermissionsResult calls initCamera when it is granted.
                            mapManager.setMapViewVisibility(layout, View.GONE);
                            if (ContextCompat.checkSelfPermission(mContext,
                                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        new String[]{android.Manifest.permission.CAMERA}
                                        , 1005);
                            } else {
                                initCamera();
                            }
                        }
                    });
                    break;

                case "scanQrCodeClose":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag stops onPause and onResume from forwarding to the
                            // scanner after it is removed.
                            isJoinScan = false;
                            scanQRCodeView.removeView();
                            mapManager.setMapViewVisibility(layout, View.VISIBLE);

                            //通知H5相机事件结束
                            webviewDelegate.removeCameraCallback();
                        }
                    });

                    break;
                case "openFlashLight":
                    scanQRCodeView.changeTorchStatus("torch");
                    //通知H5闪光灯开启
                    webviewDelegate.changePageTorchStatus(1);
                    break;
                case "closeFlashLight":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanQRCodeView.changeTorchStatus("off");
                            //通知H5闪光灯关闭
                            webviewDelegate.changePageTorchStatus(0);
                            // setNowPage sets this flag back to false when the scan page or the
                            // bike-code page is joined.
                            sensorEventUtils.isUserCloseLigint = true;
                        }
                    });

                    break;
                case "leaveReportPage":
                    if (zendeskMap != null) {
                        zendeskMap.clear();
                        zendeskMap = null;
                    }
                    // Page ids are plain numbers shared through NowShowPage.nowPageId.
                    // OnScanResultCallbak checks for 1, and onActivityResult picks the upload kind
                    // from 2, 6, 7, 12, 13 and 14.
                    NowShowPage.nowPageId = 1;
                    break;
                case "leaveCertificationPage":
                    NowShowPage.nowPageId = 2;
                    break;
                case "joinReportPage":
                    NowShowPage.nowPageId = 6;
                    break;
                case "joinCampusCertificationPage":
                    NowShowPage.nowPageId = 7;
                    break;
                case "getBikeId":
                    // Kept so a later scan result or uploaded image URL can be returned with this
                    // tag.
                    reportClass = noBase64Data.getString(0);
                    break;
                case "getUploadImageUrl":
                    reportClass = noBase64Data.getString(0);
                    // Camera permission is requested through PerimissUtil, and the tag is kept for
                    // the uploaded image URL that comes back later.
                    getImageFromCamera();
                    break;
                case "getUploadCertificationImageUrl":
                    reportClass = noBase64Data.getString(0);
                    getImageFromCamera();
                    break;
                case "facebooklogin":
                    // Each login manager is created on first use and reused afterwards.
                    if (facebookLoginManager == null) {
                        facebookLoginManager = new FacebookLoginManager(WXEntryActivity.this);
                    }
                    facebookLoginManager.beginLogin(this);
                    break;
                case "googlelogin":
                    if (googleLoginManager == null) {
                        googleLoginManager = GoogleLoginManager.getGoogleLoginManager(this);
                    }
                    googleLoginManager.googleBeginLogin(this);
                    break;
                case "setOrderId":
                    String orderId = noBase64Data.getString(0);
                    LogUtil.addServerLog("OrderID", "Set order ID,ID: " + orderId);
                    // Saved with commit so indexready, onResume, clickReportButton and
                    // submitReport can read it, including after a restart. A log upload signature
                    // is requested afterwards.
                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("orderId", orderId);
                    editor.commit();
                    webviewDelegate.uploadLogSignature();
                    break;
                case "setOrderStatus":
                    // The status is stored before checkNowOrderIsStandBy reads it. In standby, the
                    // Bluetooth timer and connection are stopped, bikes are reloaded and the
                    // location service is stopped. Any other status clears the bike markers and
                    // starts the service.
                    GameData.deviceData.orderStatus = noBase64Data.getInt(0);
                    Intent intent = new Intent(this, LocationService.class);
                    if (GameData.deviceData.checkNowOrderIsStandBy()) {
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.clearTimer();
                            bluetoothAdapter.disconnect();
                        }
                        refreshbikelist();
                        stopService(intent);
                    } else {
                        mapManager.removeAllBikeList();
                        startLocationService(intent);
                    }
                    break;
                case "AppExit":
                    // Ends the whole process at once, without the normal activity teardown
                    // callbacks.
                    System.exit(0);
                    break;
                case "clickReportButton":
                    SharedPreferences nowSharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
                    String cachedOrderIdFromH5 = nowSharedPreferences.getString("orderId", "");
                    if (mapManager != null) {
                        // The support ticket's custom fields carry the cached order id and the
                        // current location. They are not set when no map manager exists.
                        ZendeskConfig.INSTANCE.setCustomFields(ZendeskCustomTag.createZendeskFields(cachedOrderIdFromH5, mapManager.nowLocation));
                    }
                    ZendeskCustomTag.setZendeskIdentity(this);
                    new SupportActivity.Builder().withCategoriesCollapsed(false).show(this);
                    break;
                case "createOrderComplete":
                    if (bluetoothAdapter != null) {
                        // Unlocking begins only after the order exists, and nothing happens when
                        // no adapter has been created.
                        bluetoothAdapter.beginUnlock();
                        LogUtil.addServerLog("CreateOeder", "Create order complete,try to open lock");
                        mapManager.zoomShowBikeRack();
                    }
                    break;
                case "setAkAndUkToNative":
                    // Stored as the JSON {"ak":…,"uk":…} under zendeskJwtIdentity, the same value
                    // indexready reads on the next load.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ak", noBase64Data.getString(0));
                    jsonObject.put("uk", noBase64Data.getString(1));
                    SPUtils.put(this, "zendeskJwtIdentity", jsonObject.toString());

                    ZendeskCustomTag.registratrationZendesk(jsonObject.toString());
                    break;
                case "shareInvitingCodePage":
                    // Argument 1 is the inviting code and argument 2 is Base64 JSON with title and
                    // text. The shared text is title, code and text on three lines, and argument 0
                    // is not read.
                    String invitingCode = noBase64Data.getString(1);
                    JSONObject shareObj = new JSONObject(new String(Base64.decode(noBase64Data.getString(2), Base64.DEFAULT)));
                    String shareStr = shareObj.getString("title") + "\n" + invitingCode + "\n" + shareObj.getString("text");
                    shareApp(shareStr);
                    break;
                case "shareToSNS":
                    // Joins every argument with newlines, so ["Ride", "code 42"] becomes
                    // "Ride\ncode 42".
                    int shareStrLenth = noBase64Data.length();
                    StringBuilder shareSt = new StringBuilder();
                    for (int i = 0; i < shareStrLenth; i++) {
                        if (i == 0) {
                            shareSt.append(noBase64Data.get(i));
                        } else {
                            shareSt.append("\n").append(noBase64Data.get(i));
                        }
                    }
                    shareApp(shareSt.toString());
                    break;
                case "needcheckbluetoothbeforescan":
                    //检查蓝牙权限、状态
                    initBluetoothManager();
                    // Uses the same convention as checkBluetoothDevice: the scan page opens only
                    // with location on and Bluetooth permission held. Request code 1006 makes a
                    // later grant reconnect to the lock.
                    if (!checkLocationEnable()) {
                        if (bluetoothAdapter != null && bluetoothAdapter.checkBlueToothPermission(1006)) {
                            webviewDelegate.beginShowScanPage();
                        }
                    }

                    break;
                case "reconnectBlueTooth":
                    // Reconnects for a lock-state check only while an order is active, that is,
                    // when the status is not standby.
                    if (!GameData.deviceData.checkNowOrderIsStandBy()) {
                        initBluetoothManager();
                        bluetoothAdapter.isCheckLockStates = true;
                        bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    }
                    break;
                case "getSearchHistory":
                    if (searchHistory != null) {
                        JSONObject nowData = new JSONObject();
                        nowData.put("words", searchHistory);
                        // Sent back as Base64 of {"words":[...]}. The page gets no answer while
                        // the history is null.
                        webviewDelegate.setSearchHistory(Base64.encodeToString(nowData.toString().getBytes(), Base64.DEFAULT));
                    }
                    break;
                case "addSearchHistory":
                    if (noBase64Data.length() > 0) {
                        // The search word is itself Base64 inside the first argument.
                        String searchWord = new String(Base64.decode(noBase64Data.getString(0), Base64.DEFAULT));
                        if(searchHistory!=null){
                            //判断如果已经存在这个字符串了就不再添加了
                            for (int i = 0; i < searchHistory.length(); i++) {
                                if (searchHistory.getString(i).equals(searchWord)) {
                                    // A duplicate returns from the whole method, leaving both the
                                    // list and the stored value unchanged.
                                    return;
                                }
                            }
                        }
                        else
                            searchHistory = new JSONArray();
                        // At most five words are kept: with five stored, the oldest at index 0 is
                        // dropped before the new one is appended. JSONArray.remove exists only
                        // from API 19, so older systems copy entries 1 to n-1 into a new array.
                        if (searchHistory.length() >= 5) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                searchHistory.remove(0);
                            } else {
                                JSONArray oldSearchHistory = searchHistory;
                                searchHistory = new JSONArray();
                                int oldSearchHistoryLength = oldSearchHistory.length();
                                for (int i = 1; i < oldSearchHistoryLength; i++) {
                                    searchHistory.put(oldSearchHistory.get(i));
                                }
                            }
                        }
                        searchHistory.put(searchWord);
                        SharedPreferences nowSharedPreferences2 = getSharedPreferences(getString(R.string.key_user_search_history), MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = nowSharedPreferences2.edit();
                        // The whole list is rewritten after each change so onCreate reloads the
                        // same order.
                        editor2.putString(getString(R.string.key_word_user_search_history), searchHistory.toString());
                        editor2.commit();
                    }
                    break;
                case "clearSearchHistory":
                    searchHistory = new JSONArray();
                    SharedPreferences nowSharedPreferences3 = getSharedPreferences(getString(R.string.key_user_search_history), MODE_PRIVATE);
                    // Clears the entire search-history preferences file, not just the history key.
                    nowSharedPreferences3.edit().clear().commit();
                    break;

                case "setNotification":
                    String notificationTitle = noBase64Data.getString(0);
                    String notificationText = noBase64Data.getString(1);
                    if (notificationTitle == null) {
                        notificationTitle = "";
                    }
                    if (notificationText == null) {
                        notificationText = "";
                    }
                    // Shows the title and text on two lines with one OK button whose handler does
                    // nothing.
                    HttpErrorHandleInfo.ShowAlertDialog(notificationTitle + "\n" + notificationText,
                            getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, "", null);
                    break;
                case "changeToTestServer":
                    // Swaps the base URL in the static NetworkAdressEnv for the rest of the
                    // process.
                    NetworkAdressEnv.SAAS_VERSION_URL = NetworkAdressEnv.PRE_VERSION_URL;
                    break;
                case "reportBikeIssueSubmit":
                    // Both report kinds go through submitReport, which tells them apart by the
                    // presence of a "type" field.
                    submitReport(noBase64Data);
                    break;
                case "ReportIssueByTypeSubmit":
                    submitReport(noBase64Data);
                    break;
                case "pushFlurryPoint":
                    String flurryKey = noBase64Data.getString(0);
                    // The second argument is Base64 JSON of event parameters, each kept as a
                    // string. Every value is also passed to setNowPage with the event name, so
                    // join events update the page id and the scanner sensors.
                    JSONObject obj = new JSONObject(new String(Base64.decode(noBase64Data.getString(1), Base64.DEFAULT)));
                    HashMap<String, String> paramesMap = new HashMap<String, String>();
                    Iterator<String> itKey = obj.keys();
                    while (itKey.hasNext()) {
                        String key = itKey.next();
                        String value = obj.getString(key);
                        setNowPage(flurryKey, value);
                        paramesMap.put(key, value);
                    }
                    FlurryUtil.setLogEvent(flurryKey, paramesMap);
                    break;
                case "twitterlogin":
                    if (twitterLoginManager == null) {
                        twitterLoginManager = new TwitterLoginManager(WXEntryActivity.this);
                    }
                    twitterLoginManager.logIn();
                    break;
                case "pickerClosed":
                    break;
                case "setNativeLanguage":
                    isIndexReady = true;
                    // The JSON text of the whole argument array is Base64-decoded into an object,
                    // and each key/value pair is copied into GameData.deviceData.langungeMap.
                    // Because isIndexReady is set first, showPermissionDialog shows its dialog
                    // immediately from then on.
                    JSONObject languageDataObj = new JSONObject(new String(Base64.decode(noBase64Data.toString(), Base64.DEFAULT)));
                    Iterator<String> languageDataIt = languageDataObj.keys();
                    while (languageDataIt.hasNext()) {
                        String nowKey = languageDataIt.next();
                        String nowValue = languageDataObj.getString(nowKey);
                        GameData.deviceData.langungeMap.put(nowKey, nowValue);
                    }

                    break;
                case "joinRegionListPage":
                    NowShowPage.nowPageId = 8;
                    break;

                case "leaveRegionListPage":
                    NowShowPage.nowPageId = 3;
                    break;
                case "openTutorial":
                    GuideDialog.getGuideDialog(WXEntryActivity.this,false).show();
                    break;

                case "showGiveMarksBox":
                    SystemUtils.showScoreDialog(WXEntryActivity.this,webviewDelegate);
                    break;

                case "clickPhoneButton":
                    SystemUtils.callPhone(WXEntryActivity.this,noBase64Data.getString(0));
                    break;

                case "clickEndOrderButton":
                    if(bluetoothAdapter != null){
                        // Sets the adapter's end-order flag; ignored when no adapter has been
                        // created.
                        bluetoothAdapter.isEndOrder = true;
                    }
                    break;
                case "joinPayapalPage":
                    SystemUtils.openBrowserWithUrl(WXEntryActivity.this,noBase64Data.getString(0));
                    break;
                case "clickManualButton":
                    SystemUtils.openBrowserWithUrl(WXEntryActivity.this,noBase64Data.getString(0));
                    break;

                case "IntoReportPagePlus":
                    mapManager.setReportLocation();
                    break;

                case "submitIssueContent":
                    ContactZendeskActivity.startActivity(WXEntryActivity.this,null);
                    break;

                case "sendEmailPact":
                    SystemUtils.openEmail(WXEntryActivity.this,noBase64Data.getString(0));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, after showing the location dialog, when a map manager exists and reports
     * location as off. It returns false otherwise, including when the manager is null, and callers
     * carry on only on false.
     */
    private boolean checkLocationEnable() {
        if (mapManager != null && !mapManager.isLocationEnable()) {
            showPermissionDialog();
            return true;
        }
        return false;
    }

    /**
     * The argument array's JSON text is Base64-decoded into the report. Each URL in urlList is
     * looked up in zendeskMap for its upload token, and an unknown URL adds null. A "type" field
     * marks a typed report that uses "id" and an optional errorList; otherwise "bikeId" names the
     * device. regionName, plateNo, remark, errorListNumber, firstName and lastName are required,
     * and a missing one throws to callSystemFunction before any request is sent.
     */
    private void submitReport(JSONArray noBase64Data) throws JSONException {
        JSONObject obj = new JSONObject(new String(Base64.decode(noBase64Data.toString(), Base64.DEFAULT)));
        JSONArray urlList = obj.getJSONArray("urlList");
        int length = urlList.length();
        // The loading bar is turned off again by the SUMBIT_ISSUE_TO_ZENDESK response or its error
        // code.
        webviewDelegate.setLoadingBarType("1");
        ArrayList<String> uploadToZendeskList = new ArrayList<String>();
        if (zendeskMap == null) {
            zendeskMap = new ArrayMap<String, String>();
        }
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                String nowZendeskKey = zendeskMap.get(urlList.getString(i));
                uploadToZendeskList.add(nowZendeskKey);
            }
        }
        MapLatLng uploadLocation = null;
        // The location stays null when the map manager has no current fix.
        if (mapManager != null && mapManager.nowLocation != null) {
            uploadLocation = mapManager.nowLocation;
        }
        String issueType = "";
        JSONArray issueListArr = null;
        String deviceId = "";
        if (obj.has("type")) {
            issueType = obj.getString("type");
            if (obj.has("errorList")) {
                issueListArr = obj.getJSONArray("errorList");
            }
            deviceId = obj.getString("id");
        } else {
            deviceId = obj.getString("bikeId");
        }
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        String cachedOrderIdFromH5 = sharedPreferences.getString("orderId", "");
        ZendeskModel zendeskModel = new ZendeskModel();
        zendeskModel.orderId = cachedOrderIdFromH5;
        zendeskModel.bikeId = deviceId;
        zendeskModel.region = obj.getString("regionName");
        zendeskModel.plateNumber = obj.getString("plateNo");
        zendeskModel.remark = obj.getString("remark");
        zendeskModel.imageTokenList = uploadToZendeskList;
        zendeskModel.userLocation = uploadLocation;
        zendeskModel.issueType = issueType;
        zendeskModel.issueList = issueListArr;
        zendeskModel.issueListNumber = obj.getJSONArray("errorListNumber");
        zendeskModel.firstName = obj.getString("firstName");
        zendeskModel.lastName = obj.getString("lastName");
        httpManager.createZendeskRequest(this, zendeskModel);
    }

    /**
     * pageName is the event name and infoName the page. Only "joinPage" events set page ids; for
     * example ("joinPage", "payPageV2") sets 15. For scanQrCode, joining registers the sensor
     * helper and resets the torch flag, and any other event unregisters it.
     */
    private void setNowPage(String pageName, String infoName) {
        LogUtil.e("order111", pageName + "==" + infoName);
        if (infoName.equals("registerFromMailOrPhoneEx1")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 9;
            }
        } else if (infoName.equals("loginFromMailOrPhoneEx")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 3;
            }
        } else if (infoName.equals("index")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 1;
            }
        } else if (infoName.equals("scanQrCode")) {
            if (pageName.equals("joinPage")) {
                sensorEventUtils.register();
                sensorEventUtils.isUserCloseLigint = false;
            } else {
                sensorEventUtils.unRegister();
            }
        } else if (infoName.equals("inputBikeCode")) {
            if (pageName.equals("joinPage")) {
                sensorEventUtils.isUserCloseLigint = false;
            }
        } else if (infoName.equals("reportBikePoint")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 12;
            }
        } else if (infoName.equals("reportBikeViolation")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 13;
            }
        } else if (infoName.equals("reportBikeLock")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 14;
            }
        } else if (infoName.equals("payPageV2")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 15;
            }
        } else if (infoName.equals("memberShipV2")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 16;
            }
        } else if (infoName.equals("profile")) {
            if (pageName.equals("joinPage")) {
                NowShowPage.nowPageId = 2;
            }
        }

    }


    /**
     * With no signed-in user (id 0), this clears the stored user info, signs out of social logins
     * and sends the page a record with an empty order id. indexready sends the full record right
     * after.
     */
    private void retryInitUserInfo() {
        if (GameData.userData.userId == 0) {
            clearUserInfo();
            webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName()
                    , GameData.deviceData.deviceKey, GameData.deviceData.appVersionName
                    , GameData.deviceData.deviceModel, NetworkAdressEnv.loginType, SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this)
                    , "", String.valueOf(GameData.userData.isCheckBox),
                    getResources().getString(com.zendesk.sdk.R.string.app_name) + " " + GameData.deviceData.appVersionName,
                    String.valueOf(GameData.userData.userId), GameData.userData.userEmailAddressOrPhoneNumber,
                    GameData.userData.userChooseArea);
        }
    }

    /**
     * Camera access is requested through PerimissUtil, whose result comes back through
     * onRequestPermissionsResult.
     */
    private void getImageFromCamera() {
        PerimissUtil.requestCameraPermission(this);
    }

    /**
     * Sends the text with a plain ACTION_SEND intent of type text/plain, and the system picks or
     * asks for the receiving app.
     */
    private void shareApp(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * The adapter and its callback are built once and reused on later calls. Protocol ids from the
     * lock are turned into page calls, server logs and analytics events.
     */
    private void initBluetoothManager() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = new OhBikeBluetoothAdapter(this);
            bluetoothAdapter.callback = new IBluetoothOperationCallback() {
                @Override
                public void OnBlueToothOperationCallback(int protocolId, int extraData) {
                    LogUtil.e("order111", protocolId + "==protocolId+code==" + extraData);
                    switch (protocolId) {
                        //处理提交的时候到底是锁关了还是没关
                        case BluetoothProtocolIdList.LOCK_STATE_OPEN:
                        case BluetoothProtocolIdList.LOCK_STATE_CLOSE:
                            // extraData 1 makes the page end the order through forcedEndOfOrder
                            // with the state id and battery level, and an open lock is
                            // additionally logged and reported. Any other value is answered with
                            // connectBluetoothDeviceComplete, which carries the lock's MAC
                            // address, battery level and state id.
                            if (extraData == 1) {
                                webviewDelegate.callH5Func(new String[]{"forcedEndOfOrder", String.valueOf(protocolId), String.valueOf(GameData.deviceData.bleDeviceBattery)});
                                if (protocolId == BluetoothProtocolIdList.LOCK_STATE_OPEN) {
                                    FlurryAgent.logEvent("flurryUserEndOrderBeforeLockTheLocker");
                                    LogUtil.addServerLog("UserForgetCloseLock", "User Forget Close Lock");
                                    LogUtil.e("TAG11", "User Forget Close Lock");
                                    webviewDelegate.uploadLogSignature();
                                } else {
                                    LogUtil.addServerLog("CloseLockSucefful", "Close Lock Successful");
                                    LogUtil.e("TAG11", "Close Lock Successful");
                                }
                            } else {
                                webviewDelegate.callH5Func(new String[]{"connectBluetoothDeviceComplete", bluetoothAdapter.openLockMacAddress, String.valueOf(GameData.deviceData.bleDeviceBattery), String.valueOf(protocolId)});
                            }
                            break;
                        case BluetoothProtocolIdList.OPEN_LOCK_REPLY:
                            // After an unlock reply, the page gets the MAC address and battery
                            // level, success is logged to the server and analytics, and the bike
                            // list is refreshed.
                            webviewDelegate.callH5Func(new String[]{"openBluetoothDevice", bluetoothAdapter.openLockMacAddress, String.valueOf(GameData.deviceData.bleDeviceBattery)});
                            LogUtil.addServerLog("OpenLockSuccessful", "Open Lock Successful");
                            HashMap<String, String> parame = new HashMap<>();
                            parame.put("flurryBluetoothOpenLockSuccess", "true");
                            FlurryUtil.setLogEvent("openLock", parame);
                            refreshbikelist();
                            LogUtil.e("TAG11", "Open Lock Successful");
                            break;
                        case BluetoothProtocolIdList.FINISH_ORDER_OUT_OF_TIME:
                            // The timeout dialog and log upload happen only while an order is
                            // active.
                            if (!GameData.deviceData.checkNowOrderIsStandBy()) {
                                webviewDelegate.showRetryAndContactDialog();
                                LogUtil.addServerLog("CloseLockFailed", "Finish Order Out Of Time");
                                webviewDelegate.uploadLogSignature();
                            }
                            break;
                        case BluetoothProtocolIdList.USER_CANCEL_SEARCH:
                            LogUtil.addServerLog("UserCancel", "User Cancel Search");
                            webviewDelegate.uploadLogSignature();
                            webviewDelegate.callH5Func(new String[]{"unlockChangeToFail"});
                            break;
                        case BluetoothProtocolIdList.CONNECT_PREPARE:
                            webviewDelegate.callH5Func(new String[]{"connectBluetoothDeviceComplete", bluetoothAdapter.openLockMacAddress, String.valueOf(GameData.deviceData.bleDeviceBattery)});
                            break;
                    }
                }
            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.share_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();

        // Return true to display menu
        return true;
    }


    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        // Does nothing until onCreateOptionsMenu has stored the provider.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }


    /**
     * Called only once the runtime CAMERA permission is held. The scanner view and the page
     * callback are set up first. The app-op check then catches a camera op set to MODE_IGNORED
     * despite the grant and shows the settings dialog over the scanner.
     */
    private void initCamera() {
        isJoinScan = true;
        scanQRCodeView.initView();
        //通知H5成功初始化参数
        webviewDelegate.addCameraCallback();

        int isTurnOnCameraPermission = PerimissUtil.checkOp(this, PerimissUtil.OP_CAMERA,
                AppOpsManager.OPSTR_CAMERA);
        if (isTurnOnCameraPermission == AppOpsManager.MODE_IGNORED) {
            String language = SystemLauguageUtil.getCurrentLauguage(this);
            PerimissUtil.showDialog(this, getString(R.string.android_camera_permissions)
                    , getString(R.string.cancel), getString(R.string.settings), true);
            return;
        }
    }

    @JavascriptInterface
    public void userrecharge(String number, String type) {
        // type must be an integer string, or Integer.valueOf throws NumberFormatException on the
        // bridge call.
        webviewDelegate.getRechargeSignature(number, Integer.valueOf(type), PaymentStatic.PAYMENT_TYPE_NORMAL);
    }

    @JavascriptInterface
    public void changeAvatarFromCamara() {
        getImageFromCamera();
    }

    @JavascriptInterface
    public void changeAvatarFromPhoto() {
        // Without read-storage permission, request 1001 is raised, and a grant opens the album
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}
                    , 1001);
        } else {
            SystemUploadImageUtil.getImageFromAlbum(this);
        }
    }

    @JavascriptInterface
    public void setsearchlocationfinaldata(String finalData) {
        mapManager.setsearchlocationfinaldata(finalData);
    }


    /**
     * Converts page heights to screen pixels using the ratio of screen height to the page's device
     * height. With deviceHeight "667", nowHeight "20" and a 1334-pixel screen, statusHeight is 40
     * and down is 1334 − (int)(114 / 667 × 1334) = 1106. Both values bound the web view's height
     * region. The page-to-screen ratios, 0.5 in this example, are kept in GameData.
     */
    @JavascriptInterface
    public void topbarheight(String deviceHeight, String nowHeight, String deviceWidthStr) {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int deviceScreenHeight = wm.getDefaultDisplay().getHeight();
        int statusHeight = (int) (Float.valueOf(nowHeight) / Float.valueOf(deviceHeight) * deviceScreenHeight);
        int down = deviceScreenHeight - (int) (114 / Float.valueOf(deviceHeight) * deviceScreenHeight);
        webview.updateHeightRegion(statusHeight, down);
        GameData.deviceData.topBarHeight = statusHeight;
        GameData.deviceData.deviceWebHeightRate = Float.valueOf(deviceHeight) / wm.getDefaultDisplay().getHeight() * 1;
        GameData.deviceData.deviceWebWidthRate = Float.valueOf(deviceWidthStr) / wm.getDefaultDisplay().getWidth() * 1;

    }

    @JavascriptInterface
    public void redicttoprofilepage() {
        NowShowPage.nowPageId = 2;
    }

    @JavascriptInterface
    public void redicttosearchpage() {
        NowShowPage.nowPageId = 4;
        mapManager.setSearchLocation();
    }

    /**
     * Called by the page after login. type, userId and isCheckBox must be integer strings, or
     * Integer.valueOf throws. The values are saved to preferences and GameData, and the HTTP
     * header token is replaced. The page then gets the full user record, the page id returns to 1,
     * and the push alias and ak/uk pair are refreshed.
     */
    @JavascriptInterface
    public void userdatacallback(String userToken, String nickName, String emailAddressOrPhoneNumber,
                                 String isCheckBox, String userId, String type, String userChooseArea) {
        GameData.userData.userToken = userToken;
        GameData.userData.SetUserNickName(nickName);
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userToken", GameData.userData.userToken);
        editor.putString("nickName", GameData.userData.GetUserNickName());
        editor.putString("userEmailAddressOrPhoneNumber", emailAddressOrPhoneNumber);
        editor.putString("isCheckBox", isCheckBox);
        editor.putInt("loginType", Integer.valueOf(type));
        editor.putInt("userId", Integer.valueOf(userId));
        editor.putString("userChooseArea", userChooseArea);
        GameData.userData.userEmailAddressOrPhoneNumber = emailAddressOrPhoneNumber;
        GameData.userData.isCheckBox = Integer.valueOf(isCheckBox);
        GameData.userData.userId = Integer.valueOf(userId);
        NetworkAdressEnv.loginType = Integer.valueOf(type);
        // This editor never writes orderId, so reading it before commit still returns the stored
        // value.
        String cachedOrderIdFromH5 = sharedPreferences.getString("orderId", "");
        editor.commit();
        httpManager.updateUserKeyForHeader(GameData.userData.userToken);
        webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName()
                , GameData.deviceData.deviceKey, GameData.deviceData.appVersionName
                , GameData.deviceData.deviceModel, NetworkAdressEnv.loginType, SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this)
                , cachedOrderIdFromH5, String.valueOf(GameData.userData.isCheckBox), getResources().getString(com.zendesk.sdk.R.string.app_name) + " " + GameData.deviceData.appVersionName,
                String.valueOf(GameData.userData.userId), GameData.userData.userEmailAddressOrPhoneNumber, userChooseArea);
        NowShowPage.nowPageId = 1;

        addPushAlias(userId);
        webviewDelegate.getAkAndUkFromH5();
    }


    /**
     * removeAlias runs before clearUserInfo because it needs the user id that clearUserInfo resets
     * to 0.
     */
    @JavascriptInterface
    public void logoutcompelete() {
        removeAlias();
        clearUserInfo();
        ZendeskCustomTag.unRegistratrationZendesk(this);
        logout();
        NowShowPage.nowPageId = 1;
    }

    /**
     * Managers are created when missing so sign-out also works when no social login ran in this
     * session.
     */
    private void logout() {
        if (facebookLoginManager == null) {
            facebookLoginManager = new FacebookLoginManager(WXEntryActivity.this);
        }
        facebookLoginManager.logout();
        if (googleLoginManager == null) {
            googleLoginManager = GoogleLoginManager.getGoogleLoginManager(this);
        }
        googleLoginManager.googleLogOut(this);
    }

    /**
     * Clears the whole user-info preferences file, including the cached orderId. It then resets
     * the in-memory user, switches back to the phone login type and signs out of the social
     * logins.
     */
    private void clearUserInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        GameData.userData.userToken = "";
        GameData.userData.SetUserNickName("");
        GameData.userData.userId = 0;
        NetworkAdressEnv.loginType = NetworkAdressEnv.LOGIN_TYPE_PHONE;
        GameData.userData.userEmailAddressOrPhoneNumber = "";
        logout();
    }

    @JavascriptInterface
    public void redicttologinpage() {
        NowShowPage.nowPageId = 3;
    }

    @JavascriptInterface
    public void locationsearchwithword(String word) {
        getSearchRecommandData(word);
    }

    @JavascriptInterface
    public void redicttomainpage() {
        NowShowPage.nowPageId = 1;
    }

    @JavascriptInterface
    public void refreshbikelist() {
        mapManager.refreshbikelist();
    }

    @JavascriptInterface
    public void relocmyposition() {
        mapManager.relocmyposition();
    }

    /**
     * Android O and later start the service with startForegroundService; earlier versions start it
     * as an ordinary service.
     */
    private void startLocationService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @JavascriptInterface
    public void redicttoalertpage() {
        NowShowPage.nowPageId = 5;
    }

    /**
     * Shows the button and starts its animation, then a pool thread sleeps 3000 ms and stops it.
     * stopRefreshButtonAnimation hides the button and shows it again after another 3000 ms. An
     * interrupt during a sleep skips the step that follows it.
     */
    public void showRefreshButtonAnimation() {
        webviewDelegate.showRefreshButton();
        webviewDelegate.beginRefreshButton();
        ThreadPoolUtils.addThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Thread.sleep(REFRESH_BUTTON_SHOW_ANIMATION_TIME);
                    stopRefreshButtonAnimation();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void stopRefreshButtonAnimation() {
        webviewDelegate.stopRefreshButton();
        webviewDelegate.hideRefreshButton();
        ThreadPoolUtils.addThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Thread.sleep(REFRESH_BUTTON_SHOW_TIME);
                    webviewDelegate.showRefreshButton();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is paused and resumed only while a scan is in progress.
        if (scanQRCodeView != null && isJoinScan) {
            scanQRCodeView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is notified on every resume.
        webviewDelegate.payPalPageBack();
        if (scanQRCodeView != null && isJoinScan) {
            scanQRCodeView.onResume();
        }
        mapManager.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        String cachedOrderIdFromH5 = sharedPreferences.getString("orderId", "");
        // On every resume the cached order id is passed to the page; this is skipped when none is
        // stored.
        if(!cachedOrderIdFromH5.isEmpty()){
            webviewDelegate.enableApp(cachedOrderIdFromH5);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanQRCodeView != null) {
            scanQRCodeView.onDestroy();
        }
        if (sensorEventUtils != null) {
            sensorEventUtils.unRegister();
        }
        // The static callback is cleared only if it still points at this instance, so that it
        // drops its reference to this activity.
        if (GoogleLoginManager.callback == this) {
            GoogleLoginManager.callback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results are forwarded only while its login is in progress; onSuccess, onCancel
        // and onError reset isLogin.
        if (facebookLoginManager != null && facebookLoginManager.isLogin) {
            facebookLoginManager.setOnActivityResult(requestCode, resultCode, data);
        }
        if (googleLoginManager != null) {
            googleLoginManager.getSignedInAccountResult(requestCode, data);
        }
        if (twitterLoginManager != null) {
            twitterLoginManager.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 4 returns a picked image. Its path is read from the MediaStore DATA column,
        // or from the URI path when the query returns no cursor. The page is then asked for the
        // avatar signature, which comes back through setSignature with uploadAvatarImage and uses
        // uploadImagePath.
        if (requestCode == 4) {
            if(data != null){
                Uri uri = data.getData();
                String img_path;
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = mContext.getContentResolver().query(uri, proj, null,
                        null, null);
                if (actualimagecursor != null) {
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    img_path = actualimagecursor
                            .getString(actual_image_column_index);
                    actualimagecursor.close();
                } else {
                    img_path = uri.getPath();
                }
                uploadImagePath = img_path;
                webviewDelegate.getUploadAvatarImageSingnature();
            }

        } else if (requestCode == 3) {
            if (resultCode != RESULT_CANCELED) {
                // Unless cancelled, the upload kind follows the page id: report pages 6, 12, 13
                // and 14 upload a normal image, profile page 2 an avatar, and certification page 7
                // a certification image.
                if (NowShowPage.nowPageId == 6 || NowShowPage.nowPageId == 12 || NowShowPage.nowPageId == 13 || NowShowPage.nowPageId == 14) {
                    webviewDelegate.getUploadNormalImageSingnature("uploadNormalImage");
                } else if (NowShowPage.nowPageId == 2) {
                    webviewDelegate.getUploadAvatarImageSingnature();
                } else if (NowShowPage.nowPageId == 7) {
                    webviewDelegate.getUploadCertificationImageSingnature("uploadCertificationNormalImage");
                }
            }
            uploadImagePath = null;
        } else if (requestCode == 1009) {
            //蓝牙
            if(resultCode != RESULT_CANCELED){
                // After the Bluetooth prompt raised with 1009 returns without being cancelled, the
                // lock-state check from checkBluetoothDevice runs again.
                if(bluetoothAdapter != null){
                    webviewDelegate.setLoadingBarType("1");
                    bluetoothAdapter.isCheckLockStates = true;
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the one in
        // dealWithClickPushMessage, see the newest one.
        setIntent(intent);
    }


    /**
     * Upload failures clear the loading bar, and image upload failures also show a toast. A failed
     * POI search still answers the page with the empty list "[]".
     */
    private void httpErrorCallback(int protocolId, String statsCode) {
        switch (protocolId) {
            case HttpRequestKey.UPLOAD_IMG_TO_ZENDESK_ERROR:
                webviewDelegate.setLoadingBarType("0");
                break;
            case HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK_ERROR:
                webviewDelegate.setLoadingBarType("0");
                break;
            case HttpRequestKey.UPLOAD_IMAGE_FAILED:
            case HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED:
                android.widget.Toast.makeText(this, getString(R.string.upload_failed), android.widget.Toast.LENGTH_SHORT).show();
                webviewDelegate.setLoadingBarType("0");
                break;
            case HttpRequestKey.GET_MAPQUEST_POI_DATA_SUCCESSFUL:
                webviewDelegate.setLocationSearchResult("[]");
                break;
        }
    }

    /**
     * Routes each successful response by protocol id to the map manager or the page. Bike, route
     * and rack data go to the map, and upload, ticket and search results go to the page.
     */
    private void httpRespondFunc(int protocolId, String data) {
        switch (protocolId) {
            case HttpRequestKey.GET_BIKES_LIST:
                mapManager.addBike(data);
                break;
            case HttpRequestKey.GET_PAYMENT_REQUEST:
                webviewDelegate.userRechargeCompleted();
                break;
            case HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API:
                mapManager.addPolyLine(data);
                break;
            case HttpRequestKey.GET_BIKE_BACK_RACK_LIST:
                mapManager.addBack(data);
                break;
            case HttpRequestKey.UPLOAD_IMAGE_FAILED:
                Toast.makeText(mContext, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                break;
            case HttpRequestKey.UPLOAD_IMAGE_SUCCESSFUL:
                // either an upload progress "sent&total" or the final JSON result
                if (data.indexOf("&") != -1) {
                    String[] strList = data.split("&");
                    // For example "512&2048" gives 0.25, which the dialog shows as "25%...".
                    float uploadPercent = (Integer.valueOf(strList[0]) * 1.f / Integer.valueOf(strList[1])) * 1.f;
                    Log.d("uploadAvatar", "upload image:" + String.valueOf(uploadPercent * 100));
                    webviewDelegate.setDialogWithLabel(String.valueOf((int) (uploadPercent * 100)) + "%...");
                } else {
                    try {
                        JSONObject obj = new JSONObject(data);
                        int errorCode = obj.getInt("errcode");
                        if (errorCode == 0) {
                            // On report page 6 the avatar-complete handling is skipped.
                            if (NowShowPage.nowPageId != 6) {
                                webviewDelegate.userChangeAvatarCompleted();
                                webviewDelegate.hideDialogWithLabel();
                            }
                        } else {
                            String errorMsg = obj.getString("message");
                            android.widget.Toast.makeText(mContext, getString(R.string.upload_failed) + ":" + errorMsg, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case HttpRequestKey.UPLOAD_IMG_TO_ZENDESK:
                if (zendeskMap == null) {
                    zendeskMap = new ArrayMap<String, String>();
                }
                // The response text is "url;token". The token is remembered for submitReport, and
                // the URL is given to the page together with reportClass.
                String[] arr = data.split(";");
                zendeskMap.put(arr[0], arr[1]);
                webviewDelegate.setUploadImageUrl(arr[0], reportClass);
                webviewDelegate.setLoadingBarType("0");
                break;
            case HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK:
                webviewDelegate.setLoadingBarType("0");
                // The URL-to-token map is cleared after submission. Empty data marks a finished
                // bike report, and non-empty data is passed on as a typed report result.
                if (zendeskMap != null) {
                    zendeskMap.clear();
                    zendeskMap = null;
                }
                if (data.isEmpty()) {
                    webviewDelegate.reportBikeIssueComplete();
                } else {
                    webviewDelegate.reportBikeIssueByTypeComplete(data);
                }
                break;
            case HttpRequestKey.GET_GEOFENCING:
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONArray geofenceArr = obj.getJSONArray("data");
                    // Nothing is drawn for an empty geofence list.
                    if (geofenceArr.length() != 0) {
                        int length = geofenceArr.length();
                        mapManager.drawNomalGeo(geofenceArr,length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_SUCCESSFUL:
                try {
                    JSONObject obj = new JSONObject(data);
                    String imageUrl = obj.getString("data");
                    webviewDelegate.setUploadCertificationImageUrl(imageUrl, reportClass);
                    webviewDelegate.setLoadingBarType("0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HttpRequestKey.GET_MAPQUEST_POI_DATA_SUCCESSFUL:
                try {
                    JSONArray poiResults = new JSONArray(data);
                    JSONArray finalDataArr = new JSONArray();
                    int length = poiResults.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject finalData = new JSONObject();
                        try {
                            JSONObject resultsJSONObject = poiResults.getJSONObject(i);
                            String display_name = resultsJSONObject.getString("display_name");
                            // For a display_name of "Main St, Springfield, US" the title is "Main
                            // St" and the address is the full name with apostrophes removed.
                            // location is built as "lon,lat". A result missing a field still adds
                            // an object holding whatever was set before the failure.
                            String address = display_name.replace("'", "");
                            String[] strArrDispaly = display_name.split(",");

                            finalData.put("address", address);
                            finalData.put("title", strArrDispaly[0]);
                            String locationStr = resultsJSONObject.getString("lon") + "," + resultsJSONObject.getString("lat");
                            finalData.put("location", locationStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finalDataArr.put(finalData);
                    }
                    webviewDelegate.setLocationSearchResult(finalDataArr.toString());
                    LogUtil.e("dhewfiow", finalDataArr.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is passed to the page. Every Back event returns true, so
        // Back never finishes the activity by itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            webviewDelegate.clickBackButton();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnScanResultCallbak(String resultString) {
        // The scanner is removed first. On page 1 the code starts the open flow; elsewhere it is
        // sent as the reported bike id with reportClass.
        scanQRCodeView.removeView();
        if (NowShowPage.nowPageId == 1) {
            webviewDelegate.showOpenAction(resultString);
        } else {
            webviewDelegate.setReportBikeId(resultString, reportClass);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The access token is passed to the page. Each Facebook outcome clears isLogin so
        // onActivityResult stops forwarding results.
        webviewDelegate.setFacebookToken(loginResult.getAccessToken().getToken());
        facebookLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryFacebookLoginSuccess");
    }

    @Override
    public void onCancel() {
        webviewDelegate.hideLoginLoadingBar();
        facebookLoginManager.isLogin = false;
    }

    @Override
    public void onError(FacebookException exception) {
        webviewDelegate.hideLoginLoadingBar();
        facebookLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryFacebookLoginFailed");
    }


    /**
     * Reads the full display height by calling Display.getRealMetrics through reflection, and
     * returns 0 if that call fails.
     */
    public static int getRealScreenHeight(Context context) {

        int screenHeight = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;

    }

    /**
     * When GameData.userData is null, this opens the splash screen, finishes this activity and
     * returns true, and onCreate stops there.
     */
    private boolean restartActivity() {
        if (GameData.userData == null) {
            Intent intent = new Intent(WXEntryActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
            //初始化为空了
            return true;
        }
        return false;
    }


    @Override
    public void onTwitterSuccess(Result<TwitterSession> result) {
        // The Twitter auth token and secret are passed to the page through setTwitterToken.
        webviewDelegate.callH5Func(new String[]{"setTwitterToken", result.data.getAuthToken().token, result.data.getAuthToken().secret});
        FlurryAgent.logEvent(FlurryKey.FLURRY_TWITTER_LOGIN_SUCCESS);
    }

    @Override
    public void onTwitterFailed(TwitterException exception) {
        webviewDelegate.hideLoginLoadingBar();
        FlurryAgent.logEvent(FlurryKey.FLURRY_TWITTER_LOGIN_FAILED);
    }

    @Override
    public void onGoogleLoginSuccess(GoogleSignInAccount account) {
        // The Google ID token is passed to the page.
        webviewDelegate.setGoogleToken(account.getIdToken());
        LogUtil.e("deffwfe", account.getIdToken());
    }

    @Override
    public void onGoogleLoginFailed() {
        webviewDelegate.hideLoginLoadingBar();
    }

    @Override
    public void onPushCustomSuccess(String msg) {
        // The push payload goes to the same exchange panel as a payload in the launch intent.
        webviewDelegate.showExchangePanel(msg);
    }

    @Override
    public void onPushToTicketPage(String msg,String[] arr) {
        SystemUtils.showToTicketPageDialog(WXEntryActivity.this,msg,arr);
    }

    @Override
    public void onPeimissioDialogCallback() {
        // Applies the same ready-or-delayed rules as any other request for the location dialog.
        showPermissionDialog();
    }
}
