/*
 * Helpers around the Zendesk SDK that build a ticket's custom fields and tags, open a ticket view,
 * set the user identity and turn push on or off. Field building reads GameData.deviceData and
 * GameData.userData, and the identity setup reads GameData.userData, so GameData.Init must have
 * run first.
 */
package com.dorvetec.ohbike.data.staticinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.vbike.R;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.ViewRequestActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ZendeskCustomTag {

    // Zendesk tag for each issue index
    private static String[] zendeskTgaList = {"", "locked_but_still_charging", "trip_started_on_phone_but_bike_still_locked"
    , "unauthorized_lock", "other" , "chain", "qr_code", "handlebar", "bell", "pedal", "brakes", "tires", "seat"
    ,"other3","troublesome", "within_a_building", "within_a_building", "troublesome", "troublesome"
    ,"on_an_excluded_area","other4"};
    /**
     * Returns a raw list of CustomField. It holds six fixed fields followed by a GPS field that
     * carries "lat,lng" or a fallback message. Device fields come from android.os.Build, and the
     * user id is turned into a string by concatenation.
     */
    public static ArrayList createZendeskFields(String orderId,MapLatLng location){
        double locationLat=0.0;
        double locationLng=0.0;
        // A null location leaves both coordinates at 0.0, which sends the GPS field down the
        // fallback branch.
        if(location!=null)
        {
            locationLat=location.latitude;
            locationLng=location.longitude;
        }

        ArrayList<CustomField> fieldList=new ArrayList<>();
        fieldList.add(new CustomField(ZendeskCustomId.ORDER_ID, orderId));
        fieldList.add(new CustomField(ZendeskCustomId.PHONE_BRAND,Build.BRAND));
        fieldList.add(new CustomField(ZendeskCustomId.PHONE_MODEL,Build.MODEL));
        fieldList.add(new CustomField(ZendeskCustomId.PHONE_VERSION,Build.VERSION.RELEASE));
        fieldList.add(new CustomField(ZendeskCustomId.APP_VERSION,GameData.deviceData.appVersionName));
        fieldList.add(new CustomField(ZendeskCustomId.USER_ID,GameData.userData.userId+""));
        // Both coordinates must be non-zero. For example, (22.3, 114.1) yields "22.3,114.1", while
        // (0.0, 114.1) or a null location yields the fallback text.
        if(locationLat!=0&&locationLng!=0) {
            fieldList.add(new CustomField(ZendeskCustomId.GPS_LOCATION, locationLat + "," + locationLng));
        }
        else {
            fieldList.add(new CustomField(ZendeskCustomId.GPS_LOCATION, "Location:can not get device location"));
        }
        return fieldList;
    }

    /**
     * Maps each issue index in the array to its tag string, keeping the array's order. For
     * example, [1, 5] gives locked_but_still_charging then chain. A null array throws at length().
     */
    public static List createZendeskCustomTag(JSONArray customTagIndex ) {
        int length = customTagIndex.length();
        ArrayList<String> tagList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            try {
                // A non-integer entry or an index outside 0 to 20 throws, and the exception is
                // caught, so that entry is skipped. The returned list can therefore be shorter
                // than the input.
                tagList.add(zendeskTgaList[customTagIndex.getInt(i)]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tagList;
    }

    /**
     * Opens the SDK's request-view screen for one ticket, passing its id in the requestId extra. A
     * context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
     */
    public static void showTicketPage(Context mContext, String ticketId) {
        Intent showTicketIntent = new Intent(mContext, ViewRequestActivity.class);
        showTicketIntent.putExtra("requestId", ticketId);
        mContext.startActivity(showTicketIntent);
    }

    public static void setZendeskIdentity(Context mContext){
        // An app config flag chooses the identity type. JWT mode reads the token saved in
        // SharedPreferences under zendeskJwtIdentity, using an empty string when none is stored.
        if(SystemUtils.readConfig(mContext,R.string.zendesk_is_jwt)) {
            String jwt = (String) SPUtils.get(mContext, "zendeskJwtIdentity", "");
            Identity jwtIdentity = new JwtIdentity(jwt);
            ZendeskConfig.INSTANCE.setIdentity(jwtIdentity);
        }else {

            // Anonymous mode names the user by userId and uses the stored email-or-phone string as
            // the email identifier.
            Identity identity = new AnonymousIdentity.Builder().withNameIdentifier(String.valueOf(GameData.userData.userId)).withEmailIdentifier(GameData.userData.userEmailAddressOrPhoneNumber).build();

            ZendeskConfig.INSTANCE.setIdentity(identity);
        }



    }

    /**
     * Registers the given identifier for Zendesk push. The result arrives asynchronously and is
     * only logged, so callers get no success signal.
     */
    public static void registratrationZendesk(String identifier){
        ZendeskConfig.INSTANCE.enablePushWithIdentifier(identifier, new ZendeskCallback<PushRegistrationResponse>() {
            @Override
            public void onSuccess(PushRegistrationResponse pushRegistrationResponse) {
                LogUtil.e("dadas",pushRegistrationResponse.getIdentifier());
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                LogUtil.e("dadas",errorResponse.getResponseBody());
            }
        });
    }

    /**
     * Disables push using the stored JWT string as the identifier. Success is silent, and only
     * failures are logged.
     */
    public static void unRegistratrationZendesk(Context mContext){
        String jwt = (String) SPUtils.get(mContext, "zendeskJwtIdentity", "");
        LogUtil.e("sda","disable zendesk push");
        ZendeskConfig.INSTANCE.disablePush(jwt, new ZendeskCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                LogUtil.e("sda",errorResponse.getResponseBody());
            }
        });
    }


}
