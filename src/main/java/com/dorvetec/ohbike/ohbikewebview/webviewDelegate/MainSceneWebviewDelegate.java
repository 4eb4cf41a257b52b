/*
 * Pushes native Android events and data into the page shown in an XWalkView. Each method after the
 * constructor packs its arguments into a String array and hands it, with a page-side function
 * name, to IdolTvWebViewCallJsManager.CallJavascript, using the context and view stored at
 * construction. Most methods go through callH5Func, which always targets the single page function
 * "callH5Function" and lets the first array item pick the real target. The signature methods build
 * a small JSONObject keyed by "t" and ask the page to run "createSignature" on it, adding a third
 * item that tags which request the result belongs to. When a JSONException occurs in these
 * methods, the stack trace is printed and no call is made.
 */
package com.dorvetec.ohbike.ohbikewebview.webviewDelegate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.MapLatLngBouds;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.ohbikewebview.IdolTvWebViewCallJsManager;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.vbike.R;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * 委托层，所有js和javaScript的交互交给这里来完成
 */

public class MainSceneWebviewDelegate {
	/**
	 * Read both by the JavaScript call helper and, in uploadLogSignature, to open
	 * SharedPreferences.
	 */
	private Context mContext;
	private XWalkView webView;
	public static final String OSTYPE = "2";

	/**
	 * Both references are stored as given, with no null check, and every later call reuses them.
	 */
	public MainSceneWebviewDelegate(Context context, XWalkView view) {
		mContext = context;
		webView = view;
	}

	public void initUserInfo(String clientId,String nickName,String imei,
			String appVersion, String mobileModel, int mobileOS,
			String systemVersion, String token, String update, String appVersionDetail,
			String userId, String phoneNumber,String city) {
		// Items are positional, so the page reads them by index; the time zone is inserted between
		// update and appVersionDetail. Its short display name is cut at the first colon, so
		// "GMT+08:00" becomes "GMT+08", and a name with no colon is passed whole. mobileOS becomes
		// a decimal string through concatenation.
		String[] startApp = new String[] {clientId,nickName,imei,appVersion,mobileModel,mobileOS +"",systemVersion,token,update,TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).split(":")[0],appVersionDetail ,userId ,phoneNumber,city};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"initUserInfo", startApp);
	}

	public void showBookingBikePage(float totalCost,int expiredAt,int bookedSeconds,String bikeName){
		// The first item is always the literal "1"; the numbers are turned into text by
		// concatenation, so a totalCost of 1.5f is sent as "1.5".
		String [] showBookingBikePageParams = new String[]{"1",totalCost +"",expiredAt +"",bookedSeconds +"",bikeName};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"showBookingBikePage", showBookingBikePageParams);
	}

	/**
	 *回调搜索地址
	 * @param location
	 */
	public void setLocationSearchResult(String  location){
		String [] setLocationSearchResultParams  = new String[]{location};
		// The page-side name is all lower case, unlike the method name, and it must match the page
		// function exactly.
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"setlocationsearchresult", setLocationSearchResultParams );
	}

	public void setSearchLocation(String myLocation){
		String [] setSearchLocationParams  = new String[]{myLocation};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"setSearchLocation", setSearchLocationParams );
	}
	
	public void showOpenAction(String closeString){
		String [] showOpenActionParams  = new String[]{closeString};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"showOpenAction", showOpenActionParams );
	}
	
	public void userRechargeCompleted(){
		String [] userRechargeCompletedParams  = new String[]{};
		// An empty array calls the page function with no arguments.
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"userRechargeCompleted", userRechargeCompletedParams );
	}
	
	/**
	 * 显示刷新按钮
	 */
	public void showRefreshButton(){
		String [] showRefreshButtonParams  = new String[]{};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"showRefreshButton", showRefreshButtonParams );
	}
	
	/**
	 * 隐藏刷新按钮
	 */
	public void hideRefreshButton(){
		String [] hideRefreshButtonParams  = new String[]{};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"hideRefreshButton", hideRefreshButtonParams );
	}
	
	/**
	 * 开始刷新动画
	 */
	public void beginRefreshButton(){
		String [] beginRefreshButtonParams  = new String[]{};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"beginRefreshButton", beginRefreshButtonParams );
	}
	
	/**
	 * 停止刷新动画
	 */
	public void stopRefreshButton(){
		String [] stopRefreshButtonParams  = new String[]{};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"stopRefreshButton", stopRefreshButtonParams );
	}
	
	/**
	 * 用户修改用户头像成功后的回调
	 */
	public void userChangeAvatarCompleted(){
		String [] userChangeAvatarCompletedParams  = new String[]{};
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"userChangeAvatarCompleted", userChangeAvatarCompletedParams );
	}

	/**
	 * 调用H5层函数，数组第一项为函数名称，其余为参数
	 * @param data
	 */
	public void callH5Func(String[] data)
	{
		// Every helper below puts the target name at index 0, then its arguments; the array is
		// passed on as is.
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"callH5Function", data );
	}

	/**
	 *获取车辆位置信息签名
	 *@param lat 中心位置纬度
	 *@param lng 中心位置经度
	 *@param distance 半径
	 *@param coordType 坐标类型
	 */
	public void getBikeListSignature(double lat, double lng, int distance, int coordType, MapLatLngBouds mapLatLngBouds, float zoomLevel) {
		// The lat, lng, distance and coordType values go into the JSON as numbers, while bounds
		// and zoom go in as strings.
		JSONObject geonearJsonObject = new JSONObject();
		try {
			geonearJsonObject.put("lat", lat);
			geonearJsonObject.put("lng", lng);
			geonearJsonObject.put("distance", distance);
			geonearJsonObject.put("coordType", coordType);
			geonearJsonObject.put("t", "geonear");

			// Bounds use the format "swLat,swLng;neLat,neLng". For example, southwest (1.0, 2.0)
			// and northeast (3.0, 4.0) give "1.0,2.0;3.0,4.0". A null mapLatLngBouds throws a
			// NullPointerException, which this catch does not handle.
			geonearJsonObject.put("bounds", String.valueOf(mapLatLngBouds.southwest.latitude)
					+ "," + String.valueOf(mapLatLngBouds.southwest.longitude)
					+ ";" + String.valueOf(mapLatLngBouds.northeast.latitude)
					+ "," + String.valueOf(mapLatLngBouds.northeast.longitude));

			geonearJsonObject.put("zoom", String.valueOf(zoomLevel));
			// The third item, "getBikeListSignature", tells the page which request the signature
			// answers.
			callH5Func(new String[]{"createSignature", geonearJsonObject.toString(), "getBikeListSignature"});
		} catch (JSONException e) {
			// org.json rejects NaN or infinite doubles with a JSONException, so bad coordinates
			// end here and nothing is sent.
			e.printStackTrace();
		}
	}


	public void getGeofenceSignature() {
		JSONObject geofenceJsonObject = new JSONObject();
		try {
			geofenceJsonObject.put("t", "fences");
			callH5Func(new String[]{"createSignature",geofenceJsonObject.toString(), "getGeofenceSignature"});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 *获取上传日志签名
	 */
	public  void uploadLogSignature(){
		// If there is no server log, the method returns before touching preferences or the page.
		if (LogUtil.serverLog == null)return;
		// The preferences file name comes from a string resource. A missing orderId yields "" and
		// is still logged.
		SharedPreferences orderIdPreferences = mContext.getSharedPreferences(
				mContext.getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE);
		String orderId = orderIdPreferences .getString("orderId", "");
		LogUtil.addServerLog("OrderID", "Set order ID,ID: " + orderId);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("t", "info");
			jsonObject.put("lable",
					GameData.userData.userEmailAddressOrPhoneNumber);
			// The log text is encoded with the platform default charset. NO_WRAP keeps line breaks
			// out of the Base64 value inside the JSON.
			String content = (LogUtil.serverLog).toString();
			String json = Base64.encodeToString((content.getBytes()),
					Base64.NO_WRAP);
			jsonObject.put("json", json);
			// "__base64" names the field, "json", that holds Base64 content.
			jsonObject.put("__base64", "json");
			callH5Func(new String[]{"createSignature", jsonObject.toString(), "uploadLogSignature"});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getRechargeSignature(String channel, int amount, String couponCode) {
		JSONObject rechargeJsonOBject = new JSONObject();
		try {
			// The amount is stored as an int, and the coupon code goes under the key "type".
			rechargeJsonOBject.put("channel", channel);
			rechargeJsonOBject.put("amount", amount);
			rechargeJsonOBject.put("type", couponCode);
			rechargeJsonOBject.put("t", "charge");
			// The tag here is "recharge", which is not the method name, so the page must look for
			// that tag.
			callH5Func(new String[]{"createSignature",rechargeJsonOBject.toString(), "recharge"});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *改变手电筒按钮状态
	 */
	public void changePageTorchStatus(int buttonType) {
		// buttonType is sent as its decimal string, for example 1 becomes "1".
		callH5Func(new String[]{"setFlashLightButtonType", String.valueOf(buttonType)});
	}
	
	public void setUploadImageUrl(String url , String name){
		callH5Func(new String[]{"setUploadImageUrl", url ,name});
	}

	public void setUploadCertificationImageUrl(String url , String name){
		callH5Func(new String[]{"setUploadCertificationImageUrl", url ,name});
	}
	
	/**
	 * 设置上报故障的车辆ID
	 */
	public void setReportBikeId(String bikeId , String name) {
		JSONObject avatarJsonOBject = new JSONObject();
		try {
			avatarJsonOBject.put("act", "avatar");
			avatarJsonOBject.put("t", "update");
			// Only bikeId and name reach the page, under the function name "setBikeId".
			callH5Func(new String[]{"setBikeId" , bikeId , name});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 *获取UploadImage签名
	 */
	public void getUploadAvatarImageSingnature() {
		JSONObject avatarJsonOBject = new JSONObject();
		try {
			avatarJsonOBject.put("act", "avatar");
			avatarJsonOBject.put("t", "update");
			// The payload is always {"act":"avatar","t":"update"}, with the fixed tag
			// "uploadAvatarImage".
			callH5Func(new String[]{"createSignature",avatarJsonOBject.toString(), "uploadAvatarImage"});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 *获取UploadNormalImage签名
	 */
	public void getUploadNormalImageSingnature(String name) {
		JSONObject uploadJsonObject = new JSONObject();
		try {
			uploadJsonObject.put("t", "upload");
			// The tag is the caller's name, so the caller chooses which page callback receives the
			// signature.
			callH5Func(new String[]{"createSignature",uploadJsonObject.toString(), name});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getUploadCertificationImageSingnature(String name) {
		JSONObject certificationJsonObject = new JSONObject();
		try {
			// Same pattern as the normal upload, but with a different "t" value; the tag again
			// comes from the caller.
			certificationJsonObject.put("t", "uploadauthenticationimage");
			callH5Func(new String[]{"createSignature",certificationJsonObject.toString(), name});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 *隐藏登录加载动画
	 */
	public void hideLoginLoadingBar() {
		callH5Func(new String[]{"hideLoginLoadingBar"});
	}

	/**
	 *回调手机位置
	 */

	public void setNowPhoneLocation(MapLatLng mapLatLng, int locationSource) {
		// Values are sent in the order latitude, longitude, source, each through String.valueOf;
		// for example 22.5 becomes "22.5".
		String[] setNowPhoneLocationParams = new String[]{String.valueOf(mapLatLng.latitude),String.valueOf(mapLatLng.longitude),String.valueOf(locationSource)};
		Log.e("asasdad",mapLatLng.latitude +"==="+ mapLatLng.longitude);
		IdolTvWebViewCallJsManager.CallJavascript(mContext, webView,"setNowPhoneLocation", setNowPhoneLocationParams );
	}



	/**
	 *回调Facebook码
	 */

	public void setFacebookToken(String token) {
		callH5Func(new String[]{"setFacebookToken", token});
	}

	/**
	 *回调用户选择地址
	 */

	public void setArreaChoosen(String userChoosenLocation) {
		// The page function is spelled "setAreaChoosen", which differs from this method's name.
		callH5Func(new String[]{"setAreaChoosen", userChoosenLocation});
	}

	/**
	 *回调Google码
	 */

	public void setGoogleToken(String token) {
		callH5Func(new String[]{"setGoogleToken", token});
	}

	/**
	 * 点击android返回键调用页面返回方法
	 */

	public void clickBackButton() {
		callH5Func(new String[]{"clickBackButton"});
	}

	/**
	 *回调上传故障完成
	 */

	public void reportBikeIssueComplete() {
		callH5Func(new String[]{"reportBikeIssueComplete"});
	}

	public void reportBikeIssueByTypeComplete(String msg) {
		// The page function name starts with a capital letter and has no "Bike" in it.
		callH5Func(new String[]{"ReportIssueByTypeComplete",msg});
	}
	/**
	 *通知 App可开始使用车辆
	 */

	public void enableApp(String uid) {
		callH5Func(new String[]{"enableApp",uid});
	}

	/**
	 *显示或隐藏单车提示
	 */

	public void changeBackRackTipsStatus(Boolean isShow) {
		// isShow is a boxed Boolean, so passing null throws a NullPointerException on unboxing.
		if (isShow) {
			callH5Func(new String[]{"showTipsBike"});
		}else{
			callH5Func(new String[]{"hideTipsBike"});
		}
	}

	/**
	 *请求车辆停放运营区信息
	 */
	public void getBikeBackRackList(MapLatLngBouds mapLatLngBouds, float zoomLevel) {
		JSONObject rackListJsonObject = new JSONObject();
		try {
			// minz comes from NetworkAdressEnv.ShowBikeBackRackMinZoomLevel, not from the
			// zoomLevel argument.
			rackListJsonObject.put("minz", NetworkAdressEnv.ShowBikeBackRackMinZoomLevel);
			rackListJsonObject.put("t", "racklist");
			// Bounds are built by concatenating doubles, which gives the same
			// "swLat,swLng;neLat,neLng" text as in getBikeListSignature.
			rackListJsonObject.put("bounds",
					 mapLatLngBouds.southwest.latitude
					+ "," +  mapLatLngBouds.southwest.longitude
					+ ";" +  mapLatLngBouds.northeast.latitude
					+ "," +  mapLatLngBouds.northeast.longitude);
			rackListJsonObject.put("zoom", String.valueOf(zoomLevel));
			callH5Func(new String[]{"createSignature", rackListJsonObject.toString(), "getBikeBackRackList"});
		} catch (JSONException e) {
			e.printStackTrace(); }
	}

	public void setShareTypeCallback(String name , int invitingType, String invitationCodeStr) {
		// invitingType is sent as a decimal string between the name and the invitation code.
		callH5Func(new String[]{"shareInvitingCodeCallback",name,String.valueOf(invitingType),invitationCodeStr});
	}

	public void addCameraCallback() {
		callH5Func(new String[]{"cameraAdded"});

	}

	public void getNativeLanguage() {
		callH5Func(new String[]{"getNativeLanguage"});

	}

	public void removeCameraCallback() {
		callH5Func(new String[]{"cameraRemoved"});
	}

	public void setDialogWithLabel(String jsonString) {
		callH5Func(new String[]{"setDialogWithLabel",jsonString});
	}

	public void setLoadingBarType(String jsonString) {
		callH5Func(new String[]{"setLoadingBarType",jsonString});
	}

	public void showTipsBeacon(String s) {
		callH5Func(new String[]{"showTipsBeacon",s});
	}

	public void hideTipsBeacon() {
		callH5Func(new String[]{"hideTipsBeacon"});
	}

	public void warnBikeBeacon() {
		callH5Func(new String[]{"warnBikeBeacon"});
	}

	public void setReportLocation(String loacationInfo) {
		callH5Func(new String[]{"setReportLocation",loacationInfo});
	}

	public void payPalPageBack() {
		callH5Func(new String[]{"payPalPageBack"});
	}

	public void showTipsBikeInformation(String s) {
		callH5Func(new String[]{"showTipsBikeInformation",s});
	}

	public void hideTipsBikeInformation() {
		callH5Func(new String[]{"hideTipsBikeInformation"});
	}

	public void hideDialogWithLabel() {
		callH5Func(new String[]{"hideDialogWithLabel"});
	}

	public void showPicker(String jsonString) {
		callH5Func(new String[]{"showPicker",jsonString});
	}

	public void reportBikeId(String bikeId) {
		// The page function is "showIdPanel", not "setBikeId" as in setReportBikeId.
		callH5Func(new String[]{"showIdPanel",bikeId});
	}

	public void hidePicker() {
		callH5Func(new String[]{"hidePicker"});

	}

	public void beginShowScanPage() {
		// The page function name "beginToScan" differs from the method name.
		callH5Func(new String[]{"beginToScan"});

	}

	public void getAkAndUkFromH5() {
		callH5Func(new String[]{"getAkAndUkFromH5"});
	}

	public void showRetryAndContactDialog() {
		// The method name does not match the page function it calls, "showAlertByBlueTooth".
		callH5Func(new String[]{"showAlertByBlueTooth"});
	}

	public void showExchangePanel(String jsonString) {
		callH5Func(new String[]{"showExchangePanel",jsonString});
	}

	public void updateTokenKeyToServer(String token,String deviceId,String osType) {
		// All three values are passed as given, including osType, which this method does not fill
		// from OSTYPE.
		callH5Func(new String[]{"updateTokenKeyToServer",token,deviceId,osType});
	}
	public void setSearchHistory(String jsonString) {
		callH5Func(new String[]{"setSearchHistory",jsonString});
	}

	public void userGiveMarksCompleted() {
		callH5Func(new String[]{"userGiveMarksCompleted"});
		// The log line runs after the page call has been handed off.
		LogUtil.e("pinge", "tanchu");
	}

}
