/*
 * Sends the app's backend, map, route, log and hot-fix requests through one asynchronous HTTP
 * client, and files support tickets through the Zendesk SDK. The user key, device key, version and
 * model are stamped on the client once as headers, so every request carries them. Most request
 * methods build a URL and parameters, post or get them, and hand the response body as a string to
 * the responder under an HttpRequestKey code; failures go through handleError to
 * responder.loadError. The two file downloads report to the file responder instead, and which
 * responder is set depends on the constructor used.
 */
package com.dorvetec.ohbike.httppro;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.ZendeskModel;
import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomId;
import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomTag;
import com.dorvetec.ohbike.httppro.callback.IHttpFileResponder;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.httppro.staticinfo.HttpRequestKey;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.util.TypeConvertUtil;
import com.dorvetec.vbike.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//sk设备号;uk用户key；ver:版本号

public class HttpManager {

    /**
     * Set only by the first constructor and used only by the two hot-fix download methods; with
     * the other constructor it stays null.
     */
    private IHttpFileResponder iHttpFileResponder;
    /**
     * The false flag keeps the library's default SSL socket factory; 80 and 443 are the ports used
     * for HTTP and HTTPS.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
    /**
     * Use this constructor for an instance that only downloads hot-fix files, because the text
     * responder is left null here.
     */
    public HttpManager(IHttpFileResponder iHttpFileResponder,String clientKey,String deviceKey,String ver,String model)
    {
        // Headers added to the client apply to every request this instance sends from now on, so
        // the request methods never set them themselves.
        this.httpClient.addHeader("uk",clientKey);
        this.httpClient.addHeader("sk",deviceKey);
        this.httpClient.addHeader("ver",ver);
        this.httpClient.addHeader("model",model);
        this.iHttpFileResponder = iHttpFileResponder;
    }

    /**
     * The target of every text result and error; it is set only by the second constructor.
     */
    private IHttpResponder responder;
    /**
     * Use this constructor for every method that reports through responder, which is every request
     * method except the hot-fix downloads.
     */
    public HttpManager(IHttpResponder responder,String clientKey,String deviceKey,String ver,String model)
    {
        this.httpClient.addHeader("uk",clientKey);
        this.httpClient.addHeader("sk",deviceKey);
        this.httpClient.addHeader("ver",ver);
        this.httpClient.addHeader("model",model);
        this.responder = responder;
    }

    /**
     * Replaces the uk header after login or a key change, so that requests issued after this call
     * carry the new key.
     */
    public void updateUserKeyForHeader(String newKey)
    {
        this.httpClient.removeHeader("uk");
        this.httpClient.addHeader("uk",newKey);
    }

    /**
     * Same replace step as for uk, applied to the sk header.
     */
    public void updateDeviceKeyForHeader(String newKey)
    {
        this.httpClient.removeHeader("sk");
        this.httpClient.addHeader("sk",newKey);
    }

    /**
     * Public flag that lets only the first successful geofence response reach the responder; later
     * successes are dropped until other code resets it to false.
     */
    public boolean isAddGeofence = false;
    /**
     * Delay in milliseconds before a failed geofence request is sent again.
     */
    private static final int GEOFENCE_RETRY_DELAY = 3000;

    /**
     * publish version and uuid to server
     * @param version
     * @param uuid
     */
    public void publishVersionAndUUIDToServer(String version, final String uuid) {
        // Both values travel in the query string of a POST that has no body; the server replies
        // under PUBLISH_CLIENT_VERSION_CODE.
        String url = NetworkAdressEnv.HTTP_IP_ADDRESS + "/Globals/updateDeviceNumber?deviceNumber=" + uuid + "&clientVersion=" + version;
        try {
            this.httpClient.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                    // Decodes the raw body with the platform default charset before passing it on
                    // as a string.
                    String result = new String(bytes);
                    responder.callback(HttpRequestKey.PUBLISH_CLIENT_VERSION_CODE,result);
                }

                @Override
                public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
                    // The error body, or an empty string when there is none, is reported under the
                    // same request code as a success would be.
                    handleError(responseBody,HttpRequestKey.PUBLISH_CLIENT_VERSION_CODE);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * get all bikes info
     * @param params
     */
    public void getBikesListSaas(JSONObject params) throws JSONException {
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "vehicle/";
        // getString throws JSONException when "bounds" is absent, so the method throws to its
        // caller before any request is sent.
        String bounds = params.getString("bounds");

        // Every key of the JSON object becomes a form field of the POST to the vehicle endpoint.
        this.httpClient.post(url, TypeConvertUtil.sConvertJsonObjectToRequestParams(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                String result = new String(bytes);
                responder.callback(HttpRequestKey.GET_BIKES_LIST, result);

            }

            @Override
            public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
                handleError(responseBody,HttpRequestKey.GET_BIKES_LIST);
            }
        });
    }

    /**
     * get geofence info
     * @param params
     */
    public void getGeofence(final JSONObject params) {
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "region/";

        // Converted once; each retry calls getGeofence again with the same JSON, so it is
        // converted again then.
        RequestParams requestParams = TypeConvertUtil.sConvertJsonObjectToRequestParams(params);
        this.httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {
                // Together with the flag, this means only the first successful response after a
                // reset is delivered, for example after a retry succeeds.
                if (!isAddGeofence) {
                    isAddGeofence = true;

                    String result = new String(bytes);
                    responder.callback(HttpRequestKey.GET_GEOFENCING, result);
                    LogUtil.e("ewfww","onSuccess");
                }
            }

            @Override
            public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {

                // Each failure is reported first, so the caller sees one loadError for each failed
                // attempt before the retry is scheduled.
                handleError(responseBody,HttpRequestKey.GET_GEOFENCING);

                //网络请求异常，稍后重新获取地理围栏数据
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries repeat every three seconds for as long as the request keeps
                        // failing; no attempt limit is kept.
                        getGeofence(params);
                    }
                }, GEOFENCE_RETRY_DELAY);
                LogUtil.e("ewfww","onFailure=="+error.getMessage());
            }
        });
    }

    /**
     * get payment request
     * @param params
     */
    public void getPaymentRequestSaas(JSONObject params) {
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "payment/";

        // Payment parameters are sent as form fields, and the result or error comes back under
        // GET_PAYMENT_REQUEST.
        RequestParams requestParams = TypeConvertUtil.sConvertJsonObjectToRequestParams(params);
        try {
            this.httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {
                    String result = new String(bytes);
                    responder.callback(HttpRequestKey.GET_PAYMENT_REQUEST, result);

                }

                @Override
                public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
                    handleError(responseBody,HttpRequestKey.GET_PAYMENT_REQUEST);
                }
            });
        } catch (Exception e) {
        }


    }



    /**
     * upload user head image head
     * @param file
     * @param params
     */
    public void uploadImageToServerSaas(File file,JSONObject params)
    {
        // A null file is reported as UPLOAD_IMAGE_FAILED with an empty message, and no request is
        // sent.
        if(file!=null)
        {
            try {

                RequestParams requestParams = TypeConvertUtil.sConvertJsonObjectToRequestParams(params);
                // Putting a File into RequestParams makes the POST a multipart upload, with the
                // JSON fields sent alongside the file part.
                requestParams.put("file", file);
                // Posts to the same account endpoint as the certification upload; only the fields
                // in params and the callback keys differ.
                this.httpClient.post(NetworkAdressEnv.SAAS_VERSION_URL+"account/", requestParams, new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                        String result = new String(bytes);
                        responder.callback(HttpRequestKey.UPLOAD_IMAGE_SUCCESSFUL, result);
                    }
                    public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                        // The key used on failure, UPLOAD_IMAGE_FAILED, differs from the key used
                        // on success.
                        handleError(responseBody,HttpRequestKey.UPLOAD_IMAGE_FAILED);
                    }
                    // Progress is reported under the success key as "written&total", for example
                    // "20480&102400", so the receiver must tell a progress string from the final
                    // server body.
                    public void onProgress(long bytesWritten, long totalSize)
                    {
                        responder.callback(HttpRequestKey.UPLOAD_IMAGE_SUCCESSFUL, bytesWritten + "&" + totalSize);
                    }
                });
            } catch (Exception e) {
                // A failure while building the request, such as an unreadable file, is reported
                // like a network failure with an empty message.
                handleError(null,HttpRequestKey.UPLOAD_IMAGE_FAILED);
            }
        }
        else
            handleError(null,HttpRequestKey.UPLOAD_IMAGE_FAILED);

    }
    /**
     * upload user certification image head
     * @param file
     * @param params
     */
    public void uploadCertificationImageToServerSaas(File file,JSONObject params)
    {
        // This upload reports failures straight to responder.loadError, with the error's text or
        // "no image file", rather than passing a response body through handleError.
        if(file!=null)
        {
            try {

                RequestParams requestParams = TypeConvertUtil.sConvertJsonObjectToRequestParams(params);
                requestParams.put("file", file);
                this.httpClient.post(NetworkAdressEnv.SAAS_VERSION_URL+"account/", requestParams, new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                        String result = new String(bytes);
                        responder.callback(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_SUCCESSFUL, result);
                    }
                    public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {

                        // The message is the Throwable's string form, not the server's response
                        // body.
                        responder.loadError(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED, error + "");

                    }
                    // Upload progress is ignored here, so only the final result reaches the
                    // responder.
                    public void onProgress(long bytesWritten, long totalSize)
                    {
                    }
                });
            } catch (Exception e) {
                responder.loadError(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED, e + "");
            }
        }
        else
            responder.loadError(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED, "no image file");

    }

    /**
     * get poi poi
     * @param mapKey
     */
    public void getPoiData(String queryTxt,String mapKey)
    {
        // Asks the MapQuest Nominatim search for at most five matches, as JSON with address
        // details; the key is placed straight into the URL.
        String url = "http://open.mapquestapi.com/nominatim/v1/search.php?key=" + mapKey + "&limit=5&format=json&addressdetails=1";
        RequestParams requestParams = new RequestParams();
        // The query text goes through RequestParams, so the library encodes it into the query
        // string.
        requestParams.put("q", queryTxt);
        this.httpClient.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                String result = new String(bytes);
                responder.callback(HttpRequestKey.GET_MAPQUEST_POI_DATA_SUCCESSFUL, result);

            }

            @Override
            public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are reported under the same key used for success, so the receiver must
                // tell them apart through callback versus loadError.
                handleError(responseBody,HttpRequestKey.GET_MAPQUEST_POI_DATA_SUCCESSFUL);
            }
        });
    }
    /**
     * Get a list of route points
     * @param originLocation
     * @param destinationLocation
     * @param mapKey
     */
    public void getRoutePointListFromMapQuestApiWithOriginLoc(MapLatLng originLocation,MapLatLng destinationLocation,String mapKey)
    {

        try {

            // Each point is written as "latitude,longitude", the form placed in the locations
            // array.
            String from = originLocation.latitude+","+originLocation.longitude;
            String to = destinationLocation.latitude+","+destinationLocation.longitude;
            JSONObject postData = new JSONObject();
            JSONArray locations = new JSONArray();
            locations.put(from);
            locations.put(to);
            // Origin comes first and destination second, which sets the direction of the route.
            postData.put("locations", locations);
            JSONObject options = new JSONObject();
            // Asks for a walking route; generalize is sent as the string "0".
            options.put("routeType", "pedestrian");
            options.put("generalize", "0");
            postData.put("options", options);

            // The whole JSON request is appended to the URL as the json query value in a GET.
            String url = "http://www.mapquestapi.com/directions/v2/route?key=" + mapKey + "&json="
                    + postData.toString();
            this.httpClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                    String result = new String(bytes);
                    // Reports under the same key as the Google Directions variant, so one receiver
                    // code path gets route results from both services.
                    responder.callback(HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API, result);

                }

                @Override
                public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {

                    handleError(responseBody,HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Get a list of route points
     * @param originLocation
     * @param destinationLocation
     * @param mapKey
     */
    public void getRoutePointListFromGoogleApiWithOriginLoc(MapLatLng originLocation,MapLatLng destinationLocation,String mapKey)
    {

        try {

            String url = NetworkAdressEnv.GOOGLE_DIRECTIONS_URL;


            RequestParams requestParams = new RequestParams();
            // Google Directions takes origin and destination as "lat,lng" strings; the key and the
            // walking mode go in the query too.
            requestParams.put("origin",originLocation.latitude+","+originLocation.longitude);
            requestParams.put("destination",destinationLocation.latitude+","+destinationLocation.longitude);
            requestParams.put("key",mapKey);
            requestParams.put("mode","walking");


            this.httpClient.get(url,requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {

                    String result = new String(bytes);
                    responder.callback(HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API, result);

                }

                @Override
                public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {

                    // Failure also uses the shared route key, matching the MapQuest variant.
                    handleError(responseBody,HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * upload log
     * @param params
     */
    public void uploadLog(JSONObject params) {
        // Sends only while a log is pending; success clears LogUtil.serverLog so the same log is
        // not sent twice, while failure keeps it for the next call.
        if(LogUtil.serverLog!=null)
        {
            String url = NetworkAdressEnv.PRE_VERSION_URL + "logger/";
            try
            {
                RequestParams requestParams = new RequestParams();
                // Copies each JSON value into the request as a string; getString coerces numbers
                // and booleans to text, and a failure stops the loop and is only printed.
                Iterator<String> keys = params.keys();
                while(keys.hasNext())
                {
                    String key = keys.next();
                    String value = params.getString(key);
                    requestParams.put(key, value);
                }
                // Sent as a GET to the logger endpoint under PRE_VERSION_URL, not the SAAS base
                // used elsewhere.
                this.httpClient.get(url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                        LogUtil.serverLog = null;
                    }
                    @Override
                    public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
    }

    /**
     * get BikeRackList
     * @param params
     */
    public void getBikeRackList(JSONObject params) throws JSONException {
        // Same vehicle endpoint as getBikesListSaas; the params decide what comes back, and
        // results use the rack-list key.
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "vehicle/";

        RequestParams requestParams = TypeConvertUtil.sConvertJsonObjectToRequestParams(params);

        try {
            this.httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    String result = new String(bytes);
                    responder.callback(HttpRequestKey.GET_BIKE_BACK_RACK_LIST, result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    handleError(responseBody, HttpRequestKey.GET_BIKE_BACK_RACK_LIST);
                }
            });
        } catch (Exception e) {
        }
    }



    /**
     * Turns a failed response into a loadError call; a null body, as with exceptions or a missing
     * file, becomes an empty message.
     */
    private void handleError(byte[] responseBody,int requestCode)
    {
        String message = "";
        if(responseBody!=null)
            message = new String(responseBody);
        responder.loadError(requestCode, message);
    }

    /**
     * Cancels outstanding requests, interrupting any that are running, and then drops the client;
     * the null check makes a second call do nothing.
     */
    public void Destroy()
    {
        if (this.httpClient != null) {
            this.httpClient.cancelAllRequests(true);
            this.httpClient = null;
        }
    }

    /**
     * Downloads the hot-fix version file; FileAsyncHttpResponseHandler(context) writes the body to
     * a temporary file, which is passed on with the context, and failures are ignored.
     */
    public void getHotFixVersion(final Context mContext)
    {
        String url = NetworkAdressEnv.HOT_FIX_VERSION_URL;
        this.httpClient.get(mContext, url, new FileAsyncHttpResponseHandler(mContext)
        {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                iHttpFileResponder.callback(HttpRequestKey.GET_HOTFIX_VERSION, file,mContext);
            }
        });
    }

    /**
     * Reads the same version URL as getHotFixVersion, but as text through the ordinary responder.
     */
    public void getVersion() {
        String url = NetworkAdressEnv.HOT_FIX_VERSION_URL;

        this.httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                String result = new String(bytes);
                responder.callback(HttpRequestKey.GET_VERSION_DATA, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                handleError(responseBody,HttpRequestKey.GET_VERSION_DATA);
            }
        });
    }

    public void uploadImgToZendesk(final Context mContext,final String imgUrl) {

        // Relies on the Zendesk SDK having been configured elsewhere before this is called.
        UploadProvider uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();

        // Attaches a scaled copy of the picked image rather than the original file.
        File file = SystemUploadImageUtil.zoomImageForTitleImage(imgUrl,mContext);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date now = new Date();
        // The name is a slash, fourteen digits for the local time from year to second, and ".jpg".
        String title =  "/"+formatter.format(now)+".jpg";

        uploadProvider.uploadAttachment(title, file, "image/jpeg", new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                // Returns "imgUrl;token" so the receiver can pair each upload token with the image
                // it came from.
                responder.callback(HttpRequestKey.UPLOAD_IMG_TO_ZENDESK, imgUrl + ";" + uploadResponse.getToken());
            }
            @Override
            public void onError(ErrorResponse errorResponse) {
                Toast.makeText(mContext,mContext.getString(R.string.upload_failed),Toast.LENGTH_SHORT).show();
                // Shows a toast and also reports the error's string form, so the user and the
                // caller both learn of the failure.
                responder.loadError(HttpRequestKey.UPLOAD_IMG_TO_ZENDESK_ERROR, errorResponse+"");
            }
        });


    }
    public void createZendeskRequest(final Context mContext,final ZendeskModel zendeskModel) {
        // The requester identity is set before the ticket is built and sent.
        ZendeskCustomTag.setZendeskIdentity(mContext);

        StringBuffer stringBuffer = new StringBuffer();
        String userEmailOrPhoneNumber = GameData.userData.userEmailAddressOrPhoneNumber;

        // Fills stringBuffer with the ticket description as a side effect, so it must run before
        // setDescription reads the buffer.
        ArrayList customFields = customizeReportMessage(zendeskModel,stringBuffer,userEmailOrPhoneNumber);

        CreateRequest request = new CreateRequest();
        request.setSubject("Custom ticket");
        // Attachments are the upload tokens collected from earlier uploadImgToZendesk results.
        request.setAttachments(zendeskModel.imageTokenList);
        request.setDescription(stringBuffer.toString());
        request.setCustomFields(customFields);                                                  //custom fields
        // Tags come from the issue list numbers, separate from the custom fields.
        List tags = ZendeskCustomTag.createZendeskCustomTag(zendeskModel.issueListNumber);
        request.setTags(tags);                                                                  //custom tag

        RequestProvider requestProvider = ZendeskConfig.INSTANCE.provider().requestProvider();

        requestProvider.createRequest(request,new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                // On success the caller gets back the issue type, not the server's response.
                responder.callback(HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK, zendeskModel.issueType);
            }
            @Override
            public void onError(ErrorResponse error) {
                responder.loadError(HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK_ERROR, "" + error);
                Toast.makeText(mContext,mContext.getString(R.string.upload_to_zendesk_failed),Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds the ticket's custom field list and writes the readable description into the given
     * buffer, so both describe the same issue, device and user.
     */
    private ArrayList customizeReportMessage(ZendeskModel zendeskModel,StringBuffer stringBuffer,String userEmailOrPhoneNumber)
    {
        // Zero stands for an unknown position and is tested again at the end to choose the
        // location text.
        double latitude = 0;
        double longitude =0;
        if(zendeskModel.userLocation!=null)
        {
            latitude = zendeskModel.userLocation.latitude;
            longitude = zendeskModel.userLocation.longitude;
        }
        ArrayList<CustomField> customFields = new ArrayList();
        // Fields sent on every ticket; GPS_LOCATION is added after the description is built, once
        // the location case is known.
        customFields.add(new CustomField(ZendeskCustomId.TYPE, zendeskModel.issueType));
        customFields.add(new CustomField(ZendeskCustomId.DESCRIPTION, zendeskModel.remark));
        customFields.add(new CustomField(ZendeskCustomId.QR_CODE, zendeskModel.bikeId));
        customFields.add(new CustomField(ZendeskCustomId.ORDER_ID, zendeskModel.orderId));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_BRAND, android.os.Build.BRAND));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_MODEL, android.os.Build.MODEL));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_VERSION, android.os.Build.VERSION.RELEASE));
        customFields.add(new CustomField(ZendeskCustomId.APP_VERSION, GameData.deviceData.appVersionName));
        customFields.add(new CustomField(ZendeskCustomId.PLATE_NUMBER,zendeskModel.plateNumber));
        customFields.add(new CustomField(ZendeskCustomId.REGION,zendeskModel.region));
        customFields.add(new CustomField(ZendeskCustomId.USER_ID,GameData.userData.userId+""));

        // When the issue type is empty, the Type and ReportContent lines are both left out.
        if(!zendeskModel.issueType.isEmpty())
        {
            stringBuffer.append("Type:").append(zendeskModel.issueType+"\n");
            if(zendeskModel.issueList!=null)
            {
                stringBuffer.append("ReportContent:");
                int len = zendeskModel.issueList.length();
                StringBuffer stringBufferCustomField = new StringBuffer();
                // Adds a comma after every entry but the last, so ["a","b","c"] becomes "a,b,c".
                for (int i=0;i<len;i++)
                {
                    try {
                        if (i != len - 1) {
                            stringBuffer.append(zendeskModel.issueList.getString(i)+",");
                            stringBufferCustomField.append(zendeskModel.issueList.getString(i)+",");
                        }
                        else {
                            stringBuffer.append(zendeskModel.issueList.getString(i));
                            stringBufferCustomField.append(zendeskModel.issueList.getString(i));
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                LogUtil.e("wwwweee",stringBufferCustomField.toString()+"33ewq");

            }

        }
        // The block opens with a newline, so with no Type section the description begins with an
        // empty line.
        stringBuffer.append("\nDescription:").append(zendeskModel.remark)
                .append("\nBikeId:").append(zendeskModel.bikeId)
                .append("\nPhone Brand:").append(Build.BRAND)
                .append("\nPhone Model:").append(Build.MODEL)
                .append("\nPhone Version:"). append(Build.VERSION.RELEASE)
                .append("\nApp Version:").append(GameData.deviceData.appVersionName);
        // A contact value with "@" is treated as an email and written out; any other contact value
        // leads to the nickname line only.
        if(!userEmailOrPhoneNumber.isEmpty()) {
            if (userEmailOrPhoneNumber.contains("@")) {
                stringBuffer.append("\nEmail:").append(userEmailOrPhoneNumber).
                        append("\nNickName:").append(GameData.userData.GetUserNickName());
            } else {
                stringBuffer .append("\nNickName:").append(GameData.userData.GetUserNickName());
            }
        }
        else
            stringBuffer.append("\nNickName:").append(GameData.userData.GetUserNickName());

        // Either coordinate being zero counts as no location, so a point with latitude 0 takes the
        // "can not get device location" branch.
        if (latitude!=0&& longitude!=0) {
            stringBuffer.append("\nLocation:").append(latitude).append(",").append(longitude);
            customFields.add(new CustomField(ZendeskCustomId.GPS_LOCATION, latitude+","+longitude));
        }
        else {
            stringBuffer.append("\nLocation:can not get device location");
            customFields.add(new CustomField(ZendeskCustomId.GPS_LOCATION, "Location:can not get device location"));
        }
        LogUtil.e("wwwweee",stringBuffer.toString());
        return customFields;
    }



    /**
     * Downloads the given hot-fix URL into a temporary file and passes it on with GET_HOTFIX_DATA;
     * failures are ignored.
     */
    public void getHotFixData(final Context mContext, final String hotFixUrl)
    {
        this.httpClient.get(mContext, hotFixUrl, new FileAsyncHttpResponseHandler(mContext)
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                iHttpFileResponder.callback(HttpRequestKey.GET_HOTFIX_DATA, file,mContext);
            }
        });
    }



}
