/*
 * Launch screen that fills shared app state and then opens WXEntryActivity after two seconds.
 * onCreate loads GameData with the version name, device model and cached user data, sets up the
 * network environment, the error-handling context and the hot fix, and starts a timer thread whose
 * redirect finishes this activity. A launch that only brings an existing task to the front
 * finishes at once and skips all of this.
 */
package com.dorvetec.ohbike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.util.HotFixUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;
import com.umeng.message.PushAgent;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity  
{
    private Thread timer;

    @Override  
    public void onCreate(Bundle savedInstanceState)  
    {  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // 已有任务被带到前台时不再重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {


        setContentView(R.layout.activity_splash_layout);
        PushAgent.getInstance(this).onAppStart();

            // Runs before InitDeviceData and InitCacheData, which write into GameData.deviceData
            // and GameData.userData. InitDeviceData must also run before the toast that shows the
            // version name.
            GameData.Init();

            InitDeviceData();

            this.InitCacheData();

            Toast.makeText(this,GameData.deviceData.appVersionName,Toast.LENGTH_SHORT).show();

            NetworkAdressEnv.InitEnv();
            HttpErrorHandleInfo.changeContext(this);
            new HotFixUtil(this).hotFixdata();

        // Waits two seconds on a background thread and then opens the main screen; leaving the
        // splash first (onDestroy) interrupts it, and the main screen is not opened.
        timer = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000*2);
					redictToMainScene();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		timer.start();
        }
    }


    ///初始化用户缓存数据
    public void  InitCacheData()
    {
        // Missing keys fall back to empty strings, user id 0 and login type 0. A stored account
        // then overrides the stored login type: one containing '@' counts as email, and any other
        // non-empty value counts as phone.
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getString(R.string.key_ohbike_user_info),MODE_PRIVATE);
        GameData.userData.userToken  = sharedPreferences.getString("userToken","");
        GameData.userData.SetUserNickName( sharedPreferences.getString("nickName","") );
        GameData.userData.userEmailAddressOrPhoneNumber  = sharedPreferences.getString("userEmailAddressOrPhoneNumber","");
        GameData.userData.userId = sharedPreferences.getInt("userId", 0);
        GameData.userData.userChooseArea = sharedPreferences.getString("userChooseArea","");
        NetworkAdressEnv.loginType = sharedPreferences.getInt("loginType", 0);

        if(!GameData.userData.userEmailAddressOrPhoneNumber.isEmpty())
        {


            if(GameData.userData.userEmailAddressOrPhoneNumber.contains("@") == true)
            {
                NetworkAdressEnv.loginType = NetworkAdressEnv.LOGIN_TYPE_EMAIL;
            }else{
                NetworkAdressEnv.loginType = NetworkAdressEnv.LOGIN_TYPE_PHONE;
            }
        }

        // The checkbox flag is stored as a string and parsed, defaulting to 1; a stored value that
        // is not an integer throws NumberFormatException.
        GameData.userData.isCheckBox = Integer.valueOf(sharedPreferences.getString("isCheckBox", "1"));
    }



    ///初始化设备数据信息
    public void InitDeviceData()
    {
        // If the package lookup fails, the version name keeps its previous value; the device model
        // is set either way.
        try {
            String pkName = this.getPackageName();
            GameData.deviceData.appVersionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        GameData.deviceData.deviceModel =    Build.MODEL;
    }



    private void sendVersionInfoToServer()
    {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


        try {
            String pkName = this.getPackageName();
            GameData.deviceData.appVersionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }



	/**
	 * Called from the timer thread; finish and the fade transition follow the start so the splash
	 * closes as the main screen fades in.
	 */
	private void redictToMainScene()
	{
		startActivity(new Intent(this,WXEntryActivity.class));
		this.finish();
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
    
    @Override  
    protected void onDestroy()  
    {  
        super.onDestroy();  
        // timer stays null when onCreate finished early for a brought-to-front launch.
        if (timer != null) {
            timer.interrupt();
        }
    }  
	

    
}
