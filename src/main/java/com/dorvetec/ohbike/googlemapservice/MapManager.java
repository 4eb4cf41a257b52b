/*
 * Wraps the GoogleMapClientService instance obtained for the given context and forwards map,
 * search, bike-marker and location calls to it. It also follows the host's lifecycle. onStart
 * connects the service. onResume restarts location updates, and onStop stops them and disconnects.
 * Both of these run only while coarse and fine location permissions are granted. nowLocation is a
 * copy of the service's location, refreshed by this class only in initMapLocationData,
 * relocmyposition and onResume.
 */
package com.dorvetec.ohbike.googlemapservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;

import org.json.JSONArray;

public class MapManager {

	private GoogleMapClientService googleMapClientService;
	private Context 				mContext;
	/**
	 * Holds the service's location object as of the last refresh, so between refreshes it can lag
	 * behind the service.
	 */
	public MapLatLng nowLocation;

	public MapManager(Context context,Bundle savedInstanceState){

		this.mContext = context;
		googleMapClientService = GoogleMapClientService.getInstance(context);
	}

	public void setWebviewDelegate(MainSceneWebviewDelegate delegate){
		// Sets the delegate directly on the service's field, so it is shared with anything else
		// using that service instance.
		googleMapClientService.webviewDelegate = delegate;
	}

	public void initMapLocationData(){
		googleMapClientService.initMapLocationData();
		// Must run after the service's init so the copied location reflects the initialised data.
		nowLocation = googleMapClientService.nowLocation;
	}

	public void getPOIListFromWords(String search){
		// An empty query returns without searching; a null query throws NullPointerException here.
		if(search.equals(""))
			return;
		googleMapClientService.getPOIListFromWords(search);
	}

	public void onStart(){
		if(googleMapClientService!=null){
			googleMapClientService.connect();
		}
	}
	public void setMapViewVisibility(FrameLayout rootView, int videbility){
		googleMapClientService.setMapViewVisibility(rootView,videbility);
	}
	public void onStop(){
		if(googleMapClientService!=null) {
			// Both permissions must be granted; otherwise the service keeps updating and stays
			// connected.
			if (ContextCompat.checkSelfPermission(this.mContext,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this.mContext,
							Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
				// Location updates are stopped before the connection is closed.
				googleMapClientService.stopUpdateLocation();
				googleMapClientService.disconnect();
			}

		}
	}

	public static void mapStart(Context context){
	}

	public void removeAllBikeList(){
		googleMapClientService.removeAllBikeList();
	}
	public void zoomShowBikeRack(){
		googleMapClientService.zoomShowBikeRack();
	}

	public void setReportLocation(){
		googleMapClientService.setReportLocation();
	}

	public boolean isLocationEnable(){
		return googleMapClientService.isLocationEnable();
	}

	public void setsearchlocationfinaldata(String data){
		// The string is passed on as a place ID for a detail lookup.
		googleMapClientService.getLocationDetailInfoWithPlaceID(data);
	}
	public void setSearchLocation(){
		googleMapClientService.setSearchLocation();
	}

	public void refreshbikelist(){
		googleMapClientService.refreshbikelist();
	}

	public void relocmyposition(){
		// Runs only when the service's isLocation flag is set; it replays the service's current
		// location through mylocationHaveChanged, then copies it.
		if (googleMapClientService != null &&  googleMapClientService.isLocation){
			googleMapClientService.mylocationHaveChanged(googleMapClientService.nowLocation);
			nowLocation = googleMapClientService.nowLocation;
		}
	}

	public void onResume(){
		// Skipped entirely if the service is null or either permission is missing.
		if(googleMapClientService != null &&
				ContextCompat.checkSelfPermission(this.mContext,
						Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this.mContext,
						Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED){
			googleMapClientService.startLocationUpdates(false);
			nowLocation = googleMapClientService.nowLocation;
		}
	}
	public void addBike(String data){
		googleMapClientService.addBike(data);
	}
	public void addBack(String data){
		googleMapClientService.addBack(data);
	}
	public void addPolyLine(String data){
		googleMapClientService.addPolyLine(data);
	}
	public void drawNomalGeo(JSONArray array , int len){
		// The array and length are handed to the service unchanged.
		googleMapClientService.drawNomalGeo(array,len);
	}
	public void getNowPhoneLocation(){
		googleMapClientService.getNowPhoneLocation();
	}

	public void serviceLocation(){
		if(googleMapClientService != null){
			googleMapClientService.serviceLocation();
		}
	}

	public void setLocationToH5(){
	}

}
