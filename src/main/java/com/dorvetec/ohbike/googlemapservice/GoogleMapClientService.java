/*
 * Runs a Google Map on the hosting activity as a lazily created singleton: it builds a
 * GoogleApiClient for location and Places, receives the map fragment's GoogleMap asynchronously,
 * and tracks the device with LocationManager. Camera changes start bike-list requests that go out
 * through webviewDelegate, and the web layer answers through addBike, addBack and addPolyLine,
 * which turn JSON into GeoJSON layers, marker lookup maps and a route line. Marker clicks look up
 * discountMap and bikeMap by a "latitude;longitude" key and request a route. webviewDelegate must
 * be set before onMapReady reaches initMapLocationData. mContext must be the WXEntryActivity,
 * because several paths cast it.
 */
package com.dorvetec.ohbike.googlemapservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.customthread.RefreshBikeListRunnable;
import com.dorvetec.ohbike.customthread.delegate.IRefreshBikeListThreadCallback;
import com.dorvetec.ohbike.data.BikeData;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.MapLatLngBouds;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.googlemapservice.delegate.OnMylocationCallback;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.MapHelper;
import com.dorvetec.ohbike.util.MarkerMemoryCache;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.dorvetec.ohbike.util.ThreadPoolUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPointStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapClientService implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Status>, GoogleMap.OnCameraChangeListener,
		GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener,
		OnMapReadyCallback {
	/**
	 * Built in the constructor and connected only by connect(). The Places lookups below go
	 * through it, and onConnected sets isConnected once it is up.
	 */
	public GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	private LatLngBounds nowCameraBounds;
	private Context mContext;
	/**
	 * Shared instance, created by the first getInstance call that gets a non-null context.
	 */
	public static  GoogleMapClientService googleMapClientService;
	/**
	 * True until the listener's first fix. That fix logs a first-location event and centres the
	 * camera once.
	 */
	private boolean isFirLoc = true;
	public MainSceneWebviewDelegate webviewDelegate;
	public boolean isLocation = false;
	/**
	 * Set by onCameraChange and onCameraMove and cleared by onCameraIdle. While it is true,
	 * addBike and addBack drop incoming data, so layers are not replaced during a gesture.
	 */
	private boolean isMove = false;
	private final SupportMapFragment mapView;
	private Polyline pathPolyLine;
	/**
	 * End point of the route being drawn. addPolyLine appends it as the last vertex.
	 */
	private LatLng nowSearchPathMakerLocation;
	/**
	 * Camera target at the last finished bike refresh. onCameraChange measures the camera's
	 * movement from here.
	 */
	private LatLng lastRefreshLocation;
	private static final  int REFRESH_BUTTON_SHOW_TIME=3000;
	private static final  int REFRESH_BUTTON_SHOW_ANIMATION_TIME=3*1000;
	/**
	 * Volatile because pool threads read it. Each animation start takes a new id, and a sleeping
	 * stop task acts only if its id is still the latest.
	 */
	private volatile int refreshButtonAnimationId;
	/**
	 * Forces the first camera change to refresh the bike list whatever the distance moved.
	 */
	private boolean isFirGetLocation=true;
	/**
	 * Query centre sent by refreshbikelist. Both mylocationHaveChanged and the refresh callback
	 * set it.
	 */
	private LatLng markerLocation;
	public GoogleMap googleMap;
	/**
	 * Latest device fix. It is the route origin and the value reported to the web layer.
	 */
	public MapLatLng nowLocation;
	public LatLng serviceLocation;
	private boolean isFirstCreateGeofence=true;
	private GeoJsonLayer bikeGetLayer;
	private GeoJsonLayer bikeBackRackLayer;
	public CameraUpdate cameraUpdate;
	/**
	 * Rack JSON keyed by "lat;lng" strings built from the parsed doubles, each entry tagged
	 * isBackRack true. It is concurrent because background tasks fill it while UI-thread click
	 * handlers read it.
	 */
	private ConcurrentHashMap<String,JSONObject> discountMap=new ConcurrentHashMap<>();
	/**
	 * Bike JSON under the same "lat;lng" keys, each tagged isBackRack false. It is cleared and
	 * refilled by each bike task.
	 */
	private ConcurrentHashMap<String,JSONObject> bikeMap=new ConcurrentHashMap<>();
	/**
	 * True after a bike marker (not a rack) is clicked. It makes addPolyLine show the route's
	 * distance and duration.
	 */
	private boolean isClickMarker=false;
	public boolean isConnected=false;
	private MarkerMemoryCache markerMemoryCache;
	private RefreshBikeListRunnable refreshBikeListRunnable;
	public OnMylocationCallback onMyLocationCallback;
	private LocationManager locationManager;
	/**
	 * Receives fixes from every provider that startLocationUpdates registered. It keeps
	 * nowLocation and serviceLocation current and forwards the location to Flurry.
	 */
	private LocationListener locationListener=new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			nowLocation=null;
			nowLocation=new MapLatLng(location.getLatitude(),location.getLongitude());
			serviceLocation=null;
			serviceLocation=new LatLng(location.getLatitude(),location.getLongitude());
			LogUtil.e("dinwe",serviceLocation+"");
			FlurryAgent.setLocation((float) nowLocation.latitude,(float) nowLocation.longitude);
			// Runs only for the first fix the listener sees. Later fixes update the fields but do
			// not move the camera.
			if(isFirLoc){
				HashMap<String, String> locationMap = new HashMap<>();
				locationMap.put("latitude", String.valueOf(nowLocation.latitude));
				locationMap.put("longitude", String.valueOf(nowLocation.longitude));
				FlurryUtil.setLogEvent("flurryUserFirstLocation", locationMap);
				isFirLoc=false;
				mylocationHaveChanged(nowLocation);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtil.e("dinwe","onStatusChanged");

		}

		@Override
		public void onProviderEnabled(String provider) {
			LogUtil.e("dinwe","onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			LogUtil.e("dinwe","onProviderDisabled");
		}
	};
	/**
	 * Expects context to be the WXEntryActivity, which must host a SupportMapFragment with id
	 * R.id.map. getMapAsync later calls onMapReady, which finishes the map setup.
	 */
	public GoogleMapClientService(Context context) {
		mContext = context;
		googleApiClient = new GoogleApiClient.Builder(mContext)
				.addOnConnectionFailedListener(this)
				.addConnectionCallbacks(this).addApi(LocationServices.API)
				.addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
				.build();
		mapView=((SupportMapFragment) ((WXEntryActivity)mContext).getSupportFragmentManager()
				.findFragmentById(R.id.map));
		mapView.getMapAsync(this);
		markerMemoryCache=new MarkerMemoryCache();
	}


	/**
	 * A null context returns the current instance, which may still be null. Later calls ignore
	 * their context once the instance exists.
	 */
	public static GoogleMapClientService getInstance(Context mContext) {
		if(mContext==null)return googleMapClientService;
		if (googleMapClientService == null) {
			googleMapClientService = new GoogleMapClientService(mContext);
		}
		return googleMapClientService;
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d("","");

	}

	public void connect() {
		googleApiClient.connect();
	}

	public void disconnect() {
		googleApiClient.disconnect();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		isConnected=true;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("","");
	}

	/**
	 * Does nothing unless both coarse and fine permission are granted. The listener is registered
	 * on each enabled GPS or network provider with a 7000 ms minimum interval and 1 m minimum
	 * distance. nowLocation is seeded from the last known GPS fix, else the network fix. Passing
	 * true skips the camera move.
	 */
	public void startLocationUpdates(boolean isBackgroundRunning) {
		int coarsePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
		int finePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		if(coarsePermission!= PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED)return;
		if(locationManager==null){
			locationManager=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		}
		// getProviders(true) returns only enabled providers; isProviderEnabled is checked again
		// before each registration.
		List<String> providers=locationManager.getProviders(true);
		Location gpsLocation=null,networkLocation=null;
		if(providers.contains(LocationManager.GPS_PROVIDER)
				&&locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			gpsLocation=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,7000, 1,locationListener);
		}
		if(providers.contains(LocationManager.NETWORK_PROVIDER)
				&&locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			networkLocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,7000, 1,locationListener);
		}
		if(gpsLocation!=null){
			nowLocation = new MapLatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
			if (!isBackgroundRunning) mylocationHaveChanged(new MapLatLng(nowLocation.latitude, nowLocation.longitude));
		}else if(networkLocation!=null){
			nowLocation = new MapLatLng(networkLocation.getLatitude(),networkLocation.getLongitude());
			if (!isBackgroundRunning) mylocationHaveChanged(new MapLatLng(nowLocation.latitude, nowLocation.longitude));
		}
		// Set even when no provider was enabled and nothing was registered.
		isLocation = true;
	}

	/**
	 * Posts to the UI thread because GoogleMap calls must run there. markerLocation is updated
	 * even when the map is not ready yet, so a later refresh still has a query centre.
	 */
	public void mylocationHaveChanged(final MapLatLng location) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override	
			public void run() {
				LatLng latLng = null;
				if(location!=null){
			    	latLng = new LatLng(location.latitude, location.longitude);
			    	markerLocation=latLng;
					if(googleMap != null ){
						// Centres first and then zooms to level 18 as two separate moves.
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
						googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
					}
				}
				
			}
		}); 
	}
	
	private void updateNowLocation(Location location) {
		nowLocation = new MapLatLng(location.getLatitude(), location.getLongitude());
		if(isFirLoc){ // first location update
			isFirLoc=false;
			mylocationHaveChanged(nowLocation);
		}
	}

	/**
	 * Autocomplete results are mapped to objects of {address: secondary text, title: primary text,
	 * location: place id}, and the array is handed to the web layer as a string. A failed status
	 * sends nothing. The buffer is released whenever it is non-null, and the request waits up to
	 * 60 seconds.
	 */
	public void getPOIListFromWords(final String words) {
		AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).build();
		Places.GeoDataApi.getAutocompletePredictions(googleApiClient, words, null, autocompleteFilter).
				setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
					@Override
					public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
						if (autocompletePredictions != null) {
							if (autocompletePredictions.getStatus().isSuccess()) {
								JSONArray finalDataArr = new JSONArray();
								for (AutocompletePrediction prediction : autocompletePredictions) {
									JSONObject finalData = new JSONObject();
									try {
										finalData.put("address", prediction.getSecondaryText(null));
										finalData.put("title", prediction.getPrimaryText(null));
										finalData.put("location", prediction.getPlaceId());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									finalDataArr.put(finalData);
								}
								webviewDelegate.setLocationSearchResult(finalDataArr.toString());
							}
							autocompletePredictions.release();
						}
					}
				}, 60, TimeUnit.SECONDS);
	}
	
	/**
	 * Only the first place of a successful, non-empty result is used, and the buffer is released
	 * in every case.
	 */
	public void getLocationDetailInfoWithPlaceID(String placeID){
		Places.GeoDataApi.getPlaceById(googleApiClient, placeID).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
            	if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    final Place myPlace = places.get(0);
                    OnLocationDetailInformationWithPlaceID(myPlace);             		 
               }
                places.release();
            }
        });
	}
	
	// location information
	public void OnLocationDetailInformationWithPlaceID(Place place){
		// Needs googleMap to be ready. It centres on the place at zoom 18.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
		googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		// The place becomes a route destination only when a device fix exists to serve as the
		// origin.
		if(nowLocation!=null){
			nowSearchPathMakerLocation=place.getLatLng();
		}
		HashMap<String,String> locationMap = new HashMap<>();
		locationMap.put("latitude",String.valueOf(place.getLatLng().latitude));
		locationMap.put("longitude",String.valueOf(place.getLatLng().longitude));
		FlurryUtil.setLogEvent("flurrySearchLocation",locationMap);
	}

	/**
	 * Removes the listener only when the manager exists and both permissions are still granted.
	 */
	public void stopUpdateLocation() {
		if (locationManager != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	public void onResult(@NonNull Status status) {
		if (status.isSuccess()){
		}
	}

	/**
	 * Returns false until startLocationUpdates has created the manager.
	 */
	public boolean isLocationEnable() {
		if (locationManager != null) {
			boolean network= locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean gps= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			return network || gps;
		}
		return false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		this.googleMap.setBuildingsEnabled(false);
		PerimissUtil.permission(mContext);
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		initMapLocationData();
	}
	
	public void initMapLocationData(){

		PerimissUtil.permission(mContext);
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
		}

		// Passing false lets the first known fix centre the camera.
		startLocationUpdates(false);
		googleMap.setMyLocationEnabled(true);
		googleMap.setMaxZoomPreference(19);
		// The minimum zoom comes from a string resource; a value that is not an integer throws
		// NumberFormatException here.
		int mapMinZoom=Integer.parseInt(mContext.getResources().getString(R.string.googlemap_min_zoom));
		googleMap.setMinZoomPreference(mapMinZoom);
		googleMap.setOnCameraChangeListener(this);
		googleMap.setOnCameraIdleListener(this);
		googleMap.setOnCameraMoveListener(this);
		webviewDelegate.getGeofenceSignature();
		// Click order matters. showDiscount and reportBikeId run first (the latter may set
		// isClickMarker), then the destination is stored, then a directions request goes from
		// nowLocation to the marker. Its response is expected to come back to addPolyLine.
		// Returning true consumes the click, so the map's default info window and centring do not
		// happen.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showDiscount(marker);
				reportBikeId(marker);
				nowSearchPathMakerLocation=marker.getPosition();
				LatLng latLng=marker.getPosition();
				((WXEntryActivity)mContext).httpManager.getRoutePointListFromGoogleApiWithOriginLoc(nowLocation,new MapLatLng(latLng.latitude,latLng.longitude),mContext.getString(R.string.google_directions_api_key));
				return true;
			}
		});
		// A tap on empty map clears the route, the bike-info flag and both web overlays.
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				removePathPolyLine();
				isClickMarker=false;
				webviewDelegate.hidePicker();
				webviewDelegate.hideTipsBikeInformation();
			}
		});
	}

	public void removePathPolyLine(){
		if(pathPolyLine!=null){
			pathPolyLine.remove();
			pathPolyLine=null;
		}
	}

	/**
	 * Movement is the straight-line distance in degrees. For example, moving the target from
	 * (22.3000, 114.1700) to (22.3009, 114.1700) gives 0.0009, which starts no refresh, while a
	 * move to (22.3015, 114.1700) gives 0.0015, which does.
	 */
	@Override
	public void onCameraChange(final CameraPosition cameraPosition) {

		isMove=true;
		if(lastRefreshLocation==null){
			lastRefreshLocation=cameraPosition.target;
		}
		double latDiffSquare=Math.pow(cameraPosition.target.latitude-lastRefreshLocation.latitude,2);
		double lngDiffSquare=Math.pow(cameraPosition.target.longitude-lastRefreshLocation.longitude,2);
		double moveDistance=Math.sqrt(latDiffSquare+lngDiffSquare);
		if(isFirGetLocation||moveDistance-0.001f>0){
			isFirGetLocation=false;
			// The running runnable gets its isStop flag set before a new one replaces it.
			if(refreshBikeListRunnable!=null)refreshBikeListRunnable.isStop=true;
			refreshBikeListRunnable=new RefreshBikeListRunnable(new IRefreshBikeListThreadCallback() {
				@Override
				public void refreshOver() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread when the runnable finishes. It stores the
							// camera target captured when this refresh began as the new query
							// centre and reference point, then requests the list.
							markerLocation=cameraPosition.target;
							lastRefreshLocation=cameraPosition.target;
							refreshbikelist();
						}
					});
				}
			});
			ThreadPoolUtils.addThread(refreshBikeListRunnable);
		}

	}

	/**
	 * Only acts while the current order is in standby and both the map and markerLocation exist.
	 * Visible bounds are read on the UI thread and sent with the centre, a fixed 700, the location
	 * type and the current zoom.
	 */
	public void refreshbikelist() {
		if(!GameData.deviceData.checkNowOrderIsStandBy()){
			return;
		}
		if(googleMap==null||markerLocation==null)return;
		webviewDelegate.getGeofenceSignature();
		showRefreshButtonAnimation();
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Projection projection = googleMap.getProjection();
				if (projection != null) {
					VisibleRegion visibleRegion = projection.getVisibleRegion();
					if (visibleRegion != null) {
						nowCameraBounds = visibleRegion.latLngBounds;
						// The bounds are passed as east longitude, west longitude, south latitude and
						// north latitude, and showBackRackInfomation uses the same order; the receiver
						// depends on this order, so change both together.
						double lonEast = nowCameraBounds.northeast.longitude;
						double lonWest = nowCameraBounds.southwest.longitude;
						double latSouth = nowCameraBounds.southwest.latitude;
						double latNorth = nowCameraBounds.northeast.latitude;
						int type = NetworkAdressEnv.NOW_MAP_LOCATION_TYPE;
						MapLatLngBouds mapLatLngBouds = new MapLatLngBouds(lonEast, lonWest, latSouth, latNorth);
						webviewDelegate.getBikeListSignature(markerLocation.latitude, markerLocation.longitude, 700, type, mapLatLngBouds, googleMap.getCameraPosition().zoom);
					}
				}
			}
		});
	}
	/**
	 * Example: a refresh at 0 s takes id 1 and another at 1 s takes id 2. The first task wakes at
	 * 3 s, sees id 2 and does nothing, and the second stops the animation at 4 s.
	 */
	public void showRefreshButtonAnimation() {
		webviewDelegate.showRefreshButton();
		webviewDelegate.beginRefreshButton();
		final int animationId = ++refreshButtonAnimationId;
		ThreadPoolUtils.addThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The refresh button animates for 3 s and is then hidden for another 3 s
					// before it is shown again; a newer refresh in the meantime keeps it animating.
					Thread.sleep(REFRESH_BUTTON_SHOW_ANIMATION_TIME);
					if (animationId == refreshButtonAnimationId)
						stopRefreshButtonAnimation();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

	}


	/**
	 * Stops and hides the button, then shows it again on a pool thread after
	 * REFRESH_BUTTON_SHOW_TIME.
	 */
	public void stopRefreshButtonAnimation() {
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

	/**
	 * Rebuilds the same "lat;lng" key from the marker position, so a match depends on the marker
	 * keeping exactly the parsed doubles. A rack tagged isNoParking shows nothing, other racks
	 * open the picker, and a marker with no rack entry hides the picker.
	 */
	private void showDiscount(Marker marker) {
		LatLng latLng=marker.getPosition();
		String key=latLng.latitude+";"+latLng.longitude;
		JSONObject jsonObject=discountMap.get(key);
		if(jsonObject!=null){
			if(!jsonObject.has("isNoParking")){
				try {
					boolean isBackRack=jsonObject.getBoolean("isBackRack");
					if(isBackRack){
						webviewDelegate.showPicker(jsonObject.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			webviewDelegate.hidePicker();
		}
	}
	
	/**
	 * Only bike entries (isBackRack false) are reported. Such a click sets isClickMarker so the
	 * route response shows distance and duration.
	 */
	private void reportBikeId(Marker marker){
		LatLng latLng=marker.getPosition();
		String key=latLng.latitude+";"+latLng.longitude;
		JSONObject jsonObject=bikeMap.get(key);
		if(jsonObject!=null){
			try {
				if(!jsonObject.getBoolean("isBackRack")){
					isClickMarker=true;
					webviewDelegate.reportBikeId(jsonObject.toString());
					LogUtil.e("sdefwgew",jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the move state, which lets addBike and addBack accept data again, then refreshes the
	 * rack layer.
	 */
	@Override
	public void onCameraIdle() {
		isMove=false;
		showBackList();
	}

	/**
	 * Above NetworkAdressEnv.ShowBikeBackRackMinZoomLevel it requests racks for the visible area
	 * and hides the tip. At or below that level it shows the tip and removes any rack layer.
	 */
	public void showBackList(){
		if(googleMap.getCameraPosition().zoom>NetworkAdressEnv.ShowBikeBackRackMinZoomLevel){
			webviewDelegate.changeBackRackTipsStatus(false);
			showBackRackInfomation();
		}else{
			webviewDelegate.changeBackRackTipsStatus(true);
			if(bikeBackRackLayer !=null){
				bikeBackRackLayer.removeLayerFromMap();
				bikeBackRackLayer =null;
			}
		}
	}
	private void showBackRackInfomation(){
		// Bounds go in the same east, west, south, north order as in refreshbikelist.
		LatLngBounds nowCameraBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
		MapLatLngBouds mapLatLngBouds=new MapLatLngBouds(nowCameraBounds.northeast.longitude,nowCameraBounds.southwest.longitude,nowCameraBounds.southwest.latitude,nowCameraBounds.northeast.latitude);
		webviewDelegate.getBikeBackRackList(mapLatLngBouds,googleMap.getCameraPosition().zoom);
	}

	@Override
	public void onCameraMove() {
		isMove=true;
	}

	/**
	 * Data is dropped unless the order is in standby and the camera is still. Parsing and layer
	 * building run on the AsyncTask thread pool.
	 */
	public void addBike(String data) {
		if(!GameData.deviceData.checkNowOrderIsStandBy()||isMove)return;
		GoogleMapAddBikeListAsyncTask googleMapAddMarkerAsyncTask = new GoogleMapAddBikeListAsyncTask();
		googleMapAddMarkerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
	}

	/**
	 * Called from onPostExecute on the UI thread, where runOnUiThread runs the removal at once, so
	 * the old layer is gone before bikeGetLayer is replaced.
	 */
	private void addStaticLocationToMap(GeoJsonLayer result) {
		if(!GameData.deviceData.checkNowOrderIsStandBy())return;
		removeAllBikeList();
		bikeGetLayer =result;
		bikeGetLayer.addLayerToMap();
	}
	public void removeAllBikeList(){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(bikeGetLayer !=null){
					bikeGetLayer.removeLayerFromMap();
					bikeGetLayer =null;
				}
			}
		});
	}

	/**
	 * Builds a GeoJSON FeatureCollection with one Point per item. Coordinates follow GeoJSON
	 * order: longitude, latitude, then altitude 0. Bikes carry outside and discount, racks carry
	 * discount and parkingType, and ids are "YoBike" plus the index. An empty list gives an empty
	 * features array.
	 */
	private JSONObject getGeoJsonData(List<BikeData> bikeDatas) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "FeatureCollection");
			json.put("metadata", null);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0, len = bikeDatas.size(); i < len; i++) {
				JSONObject newBikeDetailData = new JSONObject();
				newBikeDetailData.put("type", "Feature");
				JSONObject properties = new JSONObject();
				if(bikeDatas.get(i).isBike){
					properties.put("outside", bikeDatas.get(i).outside);
					properties.put("discount", bikeDatas.get(i).discount);
				}else{
					properties.put("discount", bikeDatas.get(i).discount);
					properties.put("parkingType", bikeDatas.get(i).parkingType);
				}
				newBikeDetailData.put("properties", properties);
				JSONObject pointDetailData = new JSONObject();
				pointDetailData.put("type", "Point");
				pointDetailData.put("coordinates", new JSONArray()
						.put(bikeDatas.get(i).location.longitude)
						.put(bikeDatas.get(i).location.latitude)
						.put(0.0));
				newBikeDetailData.put("geometry", pointDetailData);
				newBikeDetailData.put("id", "YoBike" + String.valueOf(i));
				jsonArray.put(newBikeDetailData);
			}
			json.put("features", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * doInBackground clears and refills bikeMap off the UI thread and builds the styled layer.
	 * onPostExecute adds it to the map on the UI thread.
	 */
	public class GoogleMapAddBikeListAsyncTask extends AsyncTask<String, Void, GeoJsonLayer> {
		@Override
		protected GeoJsonLayer doInBackground(String[] params) {
			List<BikeData> bikeDatas=new ArrayList<>();
			bikeMap.clear();
			try {
				// Expects {"data": [{latitude, longitude, outside, discount, ...}]}. A bad entry
				// ends the loop but keeps the entries already parsed.
				JSONObject jsBikeList=new JSONObject(params[0]);
				JSONArray jsonArray=jsBikeList.getJSONArray("data");
				int i=0;
				for(int len=jsonArray.length();i<len;i++){
					BikeData bikeData=new BikeData();
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					double latitude=jsonObject.getDouble("latitude");
					double longitude=jsonObject.getDouble("longitude");
					bikeData.location=new MapLatLng(latitude,longitude);
					bikeData.outside=jsonObject.getInt("outside");
					bikeData.discount=jsonObject.getDouble("discount");
					// The tag added to the stored JSON lets reportBikeId recognise bikes.
					jsonObject.put("isBackRack",false);
					bikeMap.put(latitude+";"+longitude,jsonObject);
					bikeDatas.add(bikeData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final JSONObject jsonObject = getGeoJsonData(bikeDatas);
			GeoJsonLayer newLayer = new GeoJsonLayer(googleMap, jsonObject);
			for (GeoJsonFeature feature : newLayer.getFeatures()) {
				GeoJsonPointStyle pointStyle;
				// A discount of magnitude exactly 0.5 gets the geofence-out icon and anything else
				// the normal marker. Both icons are scaled to 0.4.
				if (Math.abs(Double.parseDouble(feature.getProperty("discount"))) == 0.5) {
					pointStyle = getGeoJsonPointStyle(feature, R.drawable.bike_marker_geofence_out, (float) 0.4);
				} else {
					pointStyle = getGeoJsonPointStyle(feature, R.drawable.icon_marka, (float) 0.4);
				}
				feature.setPointStyle(pointStyle);
			}

			
			return newLayer;

		}

		@Override
		protected void onPostExecute(GeoJsonLayer result) {
			addStaticLocationToMap(result);
		}
	}

	@NonNull
	private GeoJsonPointStyle getGeoJsonPointStyle(GeoJsonFeature feature, int iconResource, float size) {
		GeoJsonPointStyle pointStyle;
		BitmapDescriptor bitmapDescriptor = createBitmapDescriptor(iconResource, size);
		pointStyle = new GeoJsonPointStyle();
		pointStyle.setIcon(bitmapDescriptor);
		pointStyle.setTitle("Magnitude of ");
		pointStyle.setSnippet("Earthquake occured " + feature.getProperty("place"));
		return pointStyle;
	}

	/**
	 * Uses two cache levels: the decoded resource bitmap keyed by the resource id string, and the
	 * scaled bitmap keyed by that bitmap's toString. The descriptor is stored under the resource
	 * id. When the scaled bitmap is already cached, the stored descriptor is returned and size is
	 * not applied again, so only the first size used for a resource counts.
	 */
	private BitmapDescriptor createBitmapDescriptor(int iconResource, float size) {
		Bitmap sourceBitmap;
		String key = String.valueOf(iconResource);
		Bitmap MemBitmap = markerMemoryCache.getBitmapFromMemCache(key);
		if (MemBitmap != null) {
			sourceBitmap = MemBitmap;
		} else {
			sourceBitmap = BitmapFactory.decodeResource(mContext.getResources(), iconResource);
			markerMemoryCache.addBitmapToMemoryCache(key, sourceBitmap);
		}
		float width = sourceBitmap.getWidth();
		float height = sourceBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(size, size);
		BitmapDescriptor icon;
		Bitmap scaledBitmap = markerMemoryCache.getBitmapFromMemCache(sourceBitmap.toString());
		if (scaledBitmap != null) {
			icon = markerMemoryCache.get(key);
		} else {
			// Scaling through the matrix turns, for example, a 100x80 source at 0.4 into a 40x32
			// bitmap.
			scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, Float.valueOf(width).intValue(), Float.valueOf(height).intValue(),
					matrix, true);
			icon = BitmapDescriptorFactory.fromBitmap(scaledBitmap);
			markerMemoryCache.addBitmapToMemoryCache(sourceBitmap.toString(), scaledBitmap);
			markerMemoryCache.put(key, icon);
		}
		return icon;
	}





	//*********************backRackCode******************

	public void addBack(String data) {
		// Expects {"bounds": ..., "data": [...]}. A message without bounds is ignored, and data
		// arriving while the camera moves is dropped.
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("bounds")) {
				String boundsStr = jsonObject.getString("bounds");
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (!isMove) addBikeBackRackDataToMap(jsonArray,boundsStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The key object is wrapped in a JSONArray because every AsyncTask parameter must share the
	 * JSONArray type; the task reads it back as params[1].
	 */
	private void addBikeBackRackDataToMap(JSONArray jsonArray, String boundsStr) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key","");
			JSONArray keyArray = new JSONArray();
			keyArray.put(jsonObject);
			GoogleMapAddBikeBackRackListAsyncTask googleMapAddBikeBackRackListAsyncTask = new GoogleMapAddBikeBackRackListAsyncTask();
			googleMapAddBikeBackRackListAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonArray, keyArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground rebuilds discountMap and the rack layer off the UI thread. onPostExecute
	 * swaps the layer in on the UI thread.
	 */
	public class GoogleMapAddBikeBackRackListAsyncTask extends AsyncTask<JSONArray, Void, GeoJsonLayer> {
		private String key;
		@Override
		protected GeoJsonLayer doInBackground(JSONArray[] params) {
			discountMap.clear();
			List<BikeData> bikeRackDatas=new ArrayList<>();
			try {
				JSONObject keyObj  = params[1].getJSONObject(0);
				key=keyObj.getString("key");
				int i=0;

				for(int len=params[0].length();i<len;i++){
					BikeData bikeData=new BikeData();
					JSONObject jsonObject=params[0].getJSONObject(i);
					double latitude=jsonObject.getDouble("latitude");
					double longitude=jsonObject.getDouble("longitude");
					bikeData.location=new MapLatLng(latitude,longitude);
					bikeData.discount=jsonObject.getDouble("discount");
					bikeData.isBike=false;
					// type is optional; when it equals BikeData.NO_PARKING the stored JSON is
					// tagged so showDiscount opens no picker.
					if(jsonObject.has("type")){
						bikeData.parkingType=jsonObject.getInt("type");
						if(bikeData.parkingType== BikeData.NO_PARKING){
							jsonObject.put("isNoParking",true);
						}
					}
					jsonObject.put("isBackRack",true);
					discountMap.put(latitude+";"+longitude,jsonObject);
					bikeRackDatas.add(bikeData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final JSONObject jsonObject = getGeoJsonData(bikeRackDatas);
			GeoJsonLayer newLayer = new GeoJsonLayer(googleMap, jsonObject);
			GeoJsonPointStyle pointStyle;
			for (GeoJsonFeature feature : newLayer.getFeatures()) {
				double discount = Double.valueOf(feature.getProperty("discount"));
				int parkingType = Integer.valueOf(feature.getProperty("parkingType"));
				// For normal parking, a discount within ±0.000001 of zero gets the plain icon,
				// otherwise the reward icon, both at 0.6. Every other parking type gets the
				// no-parking icon at 0.4.
				if (parkingType == BikeData.NORMAL_PARKING) {
					if(discount>-0.000001f&&discount<0.000001f){
						pointStyle = getGeoJsonPointStyle(feature, R.drawable.cycleparking_good, (float) 0.6);
						pointStyle.setTitle("I don't have reward");
					}else{
						pointStyle = getGeoJsonPointStyle(feature, R.drawable.cycleparking_reward, (float) 0.6);
					}
					feature.setPointStyle(pointStyle);
				}else{
					pointStyle = getGeoJsonPointStyle(feature, R.drawable.img_no_parking, (float) 0.4);
					feature.setPointStyle(pointStyle);
				}
			}
			return newLayer;
		}

		@Override
		protected void onPostExecute(GeoJsonLayer result) {
			addBackRackListToMap(result, key, R.drawable.cycleparking_good);
		}
	}

	/**
	 * Removes the previous rack layer before adding the new one, so only one rack layer is on the
	 * map.
	 */
	private void addBackRackListToMap(GeoJsonLayer result, String keyStr, int resouceId) {
		if (bikeBackRackLayer !=null) {
			bikeBackRackLayer.removeLayerFromMap();
			bikeBackRackLayer = null;
		}
			bikeBackRackLayer = result;
			bikeBackRackLayer.addLayerToMap();
	}

	/**
	 * Reads a directions response: the first route's encoded overview polyline, its bounds and,
	 * after a bike click, the first leg's distance and duration text. The line runs from
	 * nowLocation through the decoded points to nowSearchPathMakerLocation, and the camera fits
	 * the route bounds with no padding.
	 */
	public void addPolyLine(String data) {
		try {
			JSONObject jsonObject=new JSONObject(data);
			JSONArray routes=jsonObject.getJSONArray("routes");
			JSONObject route=routes.getJSONObject(0);
			JSONObject overviewPolyline=route.getJSONObject("overview_polyline");
			String pathStr=overviewPolyline.getString("points");
			JSONObject routeBounds=route.getJSONObject("bounds");
			JSONObject northeastJson=routeBounds.getJSONObject("northeast");
			JSONObject southwestJson=routeBounds.getJSONObject("southwest");
			if(isClickMarker){
				JSONArray legs=routes.getJSONObject(0).getJSONArray("legs");
				JSONObject firstLeg=legs.getJSONObject(0);
				JSONObject jsonObjectDistance=firstLeg.getJSONObject("distance");
				JSONObject jsonObjectDuration=firstLeg.getJSONObject("duration");
				String distanceString=jsonObjectDistance.getString("text");
				String durationString=jsonObjectDuration.getString("text");
				JSONObject markerJson=new JSONObject();
				markerJson.put("distance",distanceString);
				markerJson.put("duration",durationString);
				webviewDelegate.showTipsBikeInformation(markerJson.toString());
			}
			removePathPolyLine();
			// PolyUtil decodes the encoded polyline string into its LatLng vertices.
			List<LatLng> latLngs= PolyUtil.decode(pathStr);
			PolylineOptions polylineOptions=new PolylineOptions().width(18).color(Color.BLUE);
			polylineOptions.add(new LatLng(nowLocation.latitude,nowLocation.longitude));
			for(int i=0;i<latLngs.size();i++){
				polylineOptions.add(latLngs.get(i));
			}
			polylineOptions.add(nowSearchPathMakerLocation);
			pathPolyLine=googleMap.addPolyline(polylineOptions);
			LatLng southwest=new LatLng(southwestJson.getDouble("lat"),southwestJson.getDouble("lng"));
			LatLng northeast=new LatLng(northeastJson.getDouble("lat"),northeastJson.getDouble("lng"));
			LatLngBounds latLngBounds=new LatLngBounds(southwest,northeast);
			googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,0));

		} catch (Exception e) {
			isClickMarker=false;
			e.printStackTrace();
		}


	}

	/**
	 * Recentres on the device at zoom 18 only when the current zoom is below the rack threshold,
	 * so racks become visible.
	 */
	public void zoomShowBikeRack() {
		if(googleMap!=null&&nowLocation!=null){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(googleMap.getCameraPosition().zoom<NetworkAdressEnv.ShowBikeBackRackMinZoomLevel){
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(nowLocation.latitude,nowLocation.longitude)));
						googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
					}
				}
			});
		}
	}


	/**
	 * Draws one polygon per item, using len as given rather than the array length. Each item needs
	 * "bounds"; "districtList" and "color" are read only when districtList is present. A failing
	 * item is skipped and the rest are still drawn.
	 */
	public void drawNomalGeo(final JSONArray data,final int len) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<len;i++){
					try {
						JSONObject jsonObject=data.getJSONObject(i);
                        JSONArray bounds=jsonObject.getJSONArray("bounds");
                        JSONArray districtArr=null;
						String outColor="0,0,0,0";
						if(jsonObject.has("districtList")){
							districtArr=jsonObject.getJSONArray("districtList");
							outColor=jsonObject.getString("color");
						}
						googleMap.addPolygon(MapHelper.drawGeofence(mContext,bounds,districtArr,outColor,googleMap));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});


	}

	/**
	 * A latitude within ±0.000001 of zero counts as no fix and is not sent.
	 */
	public void getNowPhoneLocation(){
		if(nowLocation != null
				&&!(nowLocation.latitude > -0.000001f && nowLocation.latitude < 0.000001f)
				){

			webviewDelegate.setNowPhoneLocation(nowLocation,1);
		}
	}

	/**
	 * Runs on a pool thread because Geocoder.getFromLocation blocks. Only the first address line
	 * is sent, the delegate is called from that thread, and IO errors send nothing.
	 */
	public void setReportLocation(){
		ThreadPoolUtils.addThread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				try {
					if(nowLocation != null){
						List<Address> address =geocoder.getFromLocation(nowLocation.latitude,nowLocation.longitude,1);
						if(address!=null&&address.size()>0){
							String nowAddress=address.get(0).getAddressLine(0);
							webviewDelegate.setReportLocation(nowAddress);
						}
					} 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Same reverse geocoding as setReportLocation, but the address goes to the search field.
	 */
	public void setSearchLocation(){
		ThreadPoolUtils.addThread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				try {
					if(nowLocation != null){
						List<Address> address =geocoder.getFromLocation(nowLocation.latitude,nowLocation.longitude,1);
						if(address!=null&&address.size()>0){
							String nowAddress=address.get(0).getAddressLine(0);
							webviewDelegate.setSearchLocation(nowAddress);
						}
					} 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Needs an existing fix and a delegate. It restarts updates in background mode, which leaves
	 * the camera alone, then reports the current fix before any new one arrives.
	 */
	public void serviceLocation(){
		if(nowLocation == null ||webviewDelegate==null)return;
		startLocationUpdates(true);
        if(!(nowLocation.latitude > -0.000001f && nowLocation.latitude < 0.000001f)){
			webviewDelegate.setNowPhoneLocation(nowLocation,1);
        }
	}
	/**
	 * Other values than VISIBLE make the map INVISIBLE, which keeps its layout space. The change
	 * is posted to the UI thread.
	 */
	public void setMapViewVisibility(FrameLayout showMap,final int visibility) {
		if(mapView!=null){
			((WXEntryActivity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(visibility==View.VISIBLE){
						mapView.getView().setVisibility(View.VISIBLE);
					}else{
						mapView.getView().setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}



}
