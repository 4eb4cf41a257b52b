/*
 * Turns on the scanner torch when the ambient light sensor reports a dark reading, and keeps the
 * QR scan view and the web page's torch state in step. register starts listening and unRegister
 * stops it. The sensorManager field also serves as the registered flag, so repeated register calls
 * add no extra listeners. isUserCloseLigint is public and set from outside; while it is true, the
 * sensor never switches the light on.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;

public class SensorEventUtils {
    public boolean isUserCloseLigint=false;
    private Context mContext;
    private SensorManager sensorManager;
    private MainSceneWebviewDelegate webviewDelegate;
    private ScanQRCodeView scanQRCodeView;
    public SensorEventUtils(Context mContext, MainSceneWebviewDelegate webviewDelegate, ScanQRCodeView scanQRCodeView) {
        this.mContext=mContext;
        this.webviewDelegate=webviewDelegate;
        this.scanQRCodeView=scanQRCodeView;
    }

    private SensorEventListener listener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.e("eewr",event.values[0]+"");
            if(!isUserCloseLigint){
                // values[0] of a light sensor is illuminance in lux: a reading of 8 turns the
                // light on and 13 does not. Nothing in the listener turns it off again when the
                // light level rises.
                if(event.values[0]<=12){
                    openLight();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Sends the same state to both sides, "torch" to the scan view and 1 to the page; closeLight
     * mirrors this with "off" and 0.
     */
    public void openLight(){
        scanQRCodeView.changeTorchStatus("torch");
        webviewDelegate.changePageTorchStatus(1);
    }
    public void closeLight(){
        scanQRCodeView.changeTorchStatus("off");
        webviewDelegate.changePageTorchStatus(0);
    }


    /**
     * sensorManager is set even when the device has no light sensor, so later register calls stay
     * no-ops until unRegister runs.
     */
    public void register(){
        if(sensorManager==null){
            sensorManager = (SensorManager)mContext. getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor != null) {
                sensorManager.registerListener( listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Clearing sensorManager lets a later register look up the sensor and register again.
     */
    public void unRegister(){
        if(sensorManager!=null){
            sensorManager.unregisterListener(listener);
            sensorManager=null;
        }
    }

}
