/*
 * Starts the app's services once per process: crash reporting, Facebook, Zendesk, the map manager,
 * Flurry analytics and finally Umeng push. For Zendesk, a config flag chooses between a JWT
 * identity and an anonymous one. A custom push message is counted as clicked, turned into a small
 * JSON string, shown as a notification and passed to pushCallback. Tapping a custom-action
 * notification opens WXEntryActivity with the same JSON in its "custom" extra. pushCallback is a
 * public field set from outside and checked for null each time it is used.
 */
package com.pelvono;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.googlemapservice.MapManager;
import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OhBikeApplication extends Application {
    /**
     * May be null; each use is guarded, and the message path reads it on the main thread.
     */
    public PushCallback pushCallback;

    @Override
    public void onCreate() {

        super.onCreate();
        new TwitterAuthConfig("TWITTER_KEY_PLACEHOLDER", "TWITTER_SECRET_PLACEHOLDER");
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        ZendeskConfig.INSTANCE.init(this, getString(R.string.zendesk_help_url), getString(R.string.zendesk_key), getString(R.string.zendesk_mobile_sdk_client));
        MapManager.mapStart(this);

        // The JWT identity string is the one stored under the zendeskJwtIdentity preference.
        if (SystemUtils.readConfig(this, R.string.zendesk_is_jwt)) {
            String identityString = (String) SPUtils.get(this, "zendeskJwtIdentity", "");
            JwtIdentity identity = new JwtIdentity(identityString);
            ZendeskConfig.INSTANCE.setIdentity(identity);
        }
        else {
            Identity identity = new AnonymousIdentity.Builder().build();
            ZendeskConfig.INSTANCE.setIdentity(identity);
        }


        new FlurryAgent.Builder().withLogEnabled(true).build(this, getString(R.string.flurry_key));

        //初始化友盟推送
        initPushSdk();
    }


    private void initPushSdk() {
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register方法都会回调该接口
        String packageNameR = com.ohbike.dorvetec.R.class.getPackage().getName();
        mPushAgent.setResourcePackageName(packageNameR);
        mPushAgent.enable(new IUmengRegisterCallback() {

            @Override
            public void onRegistered(final String registrationId) {
                 //此处会返回一个deviceToken已经注册成功
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.e("device_token", registrationId);

                    }
                });
            }

        });
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent intent = new Intent(context, WXEntryActivity.class);
                Bundle bundle = new Bundle();
                // Building the JSON also fires onPushToTicketPage when the message carries a
                // Zendesk request id.
                String extreJsonString = getExtreJsonString(msg);
                bundle.putString("custom", extreJsonString);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        //使用自定义的NotificationHandler，来结合友盟统计处理消息通知
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posting to the main looper makes the notification, the tracking and pushCallback
                // all run on the main thread.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        // With the flag fixed at true, every custom message is counted as a click.
                        if(isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                        // getExtreJsonString runs once per message, so onPushToTicketPage fires once
                        // for a Zendesk message.
                        String extreJsonString = getExtreJsonString(msg);
                        showNotification(msg, extreJsonString);
                        if (pushCallback != null){
                            pushCallback.onPushCustomSuccess(extreJsonString);
                        }


                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

    }

    /**
     * Accepts an optional sign followed by any number of digits: "12" and "-3" match, "1.5" does
     * not, and because the digits are optional a lone "+" or "-" also matches.
     */
    public boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Builds {"msg": custom, "type": t} from the message. When extra is null, t is "0". When extra
     * has a "type" key, t is its value, or "0" if that value is empty or not integer-like; for
     * example, type "abc" with custom "hi" gives {"msg":"hi","type":"0"}. When extra exists but
     * has no "type" key, the result is "{}".
     */
    private String getExtreJsonString(UMessage msg) {
        Map<String, String> extra = msg.extra;
        String custom = msg.custom;
        JSONObject jsonObject = new JSONObject();
        if (extra != null){
            Set<Map.Entry<String, String>> entries = extra.entrySet();
            for (Map.Entry<String, String> entry : entries){
                String key = entry.getKey();
                String value = entry.getValue();
                if (key.equals("type")){
                    if (value.isEmpty() || !isInteger(value))
                        value = "0";
                    try {
                        jsonObject.put("msg", custom);
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else  if(key.equals("zendesk_sdk_request_id")) {
                    // Blank ids, either empty or a single space, do not open the ticket page;
                    // otherwise the message body is passed as a one-element array.
                    if (! value.isEmpty() && !value.equals(" ")) {
                        if (pushCallback != null)
                            pushCallback.onPushToTicketPage(value, new String[] {custom});
                    }
                }

            }
        }
        else{
            try {
                jsonObject.put("msg", custom);
                jsonObject.put("type", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return jsonObject.toString();

    }

    /**
     * Posts one notification that opens WXEntryActivity with the JSON in its "custom" extra.
     */
    private void showNotification(UMessage msg, String extreJsonString) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // From Android O a notification needs a channel; creating channel "1" again with the same
        // id leaves the existing one in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            String id = "1";
            String name = "UmengPush";
            NotificationChannel channel = new NotificationChannel(id, name,
            importance);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(id);
        }

        builder.setAutoCancel(true);
        builder.setContentTitle(getApplicationContext().getString(com.zendesk.sdk.R.string.app_name));
        builder.setContentText(msg.custom);
        Notification mNotification = builder.build();
//set icon to notification message
        mNotification.icon = R.drawable.ic_launcher;

        mNotification.defaults |= Notification.DEFAULT_SOUND; // sound
        mNotification.defaults |= Notification.DEFAULT_VIBRATE; // vibrate
// Set ticker(mini message) to notification
        mNotification.tickerText = msg.ticker;

        Intent mNotificationIntent = new Intent(this, WXEntryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("custom", extreJsonString);
        mNotificationIntent.putExtras(bundle);
        // With SINGLE_TOP, an instance already on top receives the intent instead of a new one
        // being started.
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest JSON.
        PendingIntent mTaskIntent = PendingIntent.getActivity(this, 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.contentIntent = mTaskIntent;
        // The fixed id 103 means each new push replaces the previous notification instead of
        // adding another.
        mNotificationManager.notify(103, mNotification);
    }

}
