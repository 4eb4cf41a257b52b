/*
 * Checks location, camera and storage permission state and either asks the system for them or
 * falls back to a settings dialog. selfPermissionGranted combines the runtime permission check
 * with an app-ops lookup that checkOp does by reflection. permission uses that result, the device
 * SDK and the app's target SDK to choose between a runtime request with code 1008 and the static
 * peimissioDialogCallback. showDialog and hideDialog share the static alertDialog, and isCamera,
 * set by the last showDialog call, decides whether hideDialog may close it.
 * requestCameraPermission requests missing camera and storage permissions with code 1000, or goes
 * straight to camera capture when none are missing.
 */
package com.dorvetec.ohbike.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;

import com.dorvetec.ohbike.httppro.callback.PeimissioDialogCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PerimissUtil {
    /**
     * App-op codes passed to checkOp as its op argument; selfPermissionGranted passes OP_GPS.
     */
    public static final int OP_CAMERA = 26;
    public static final int OP_GPS = 2;
    /**
     * Settings dialog currently held; null means none, and every button click clears it so the
     * next showDialog builds a fresh one.
     */
    private static AlertDialog alertDialog;
    /**
     * Static and possibly null: it must be set before permission runs, or the fallback path does
     * nothing.
     */
    public static PeimissioDialogCallback peimissioDialogCallback;
    /**
     * Copied from cancelAble on each showDialog; while true, hideDialog leaves the dialog open.
     */
    public static boolean isCamera = false;

    /**
     * Returns the app-op mode for op by calling AppOpsManager's checkOp(int, int, String) through
     * reflection with the calling uid and this package. Below KitKat, or when reflection fails
     * below M, it returns -1, which matches no mode. A reflection failure on M or later falls back
     * to noteOp with opString and the app's own uid.
     */
    public static int checkOp(Context context, int op, String opString) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            Object appOpsService = context.getSystemService("appops");
            Class appOpsClass = appOpsService.getClass();
            try {
                Class[] paramTypes = new Class[3];
                paramTypes[0] = int.class;
                paramTypes[1] = int.class;
                paramTypes[2] = String.class;


                // getDeclaredMethod searches only the service object's runtime class, so a failed
                // lookup ends up in the catch below.
                Method checkOpMethod = appOpsClass.getDeclaredMethod("checkOp", paramTypes);
                return (Integer) checkOpMethod.invoke(appOpsService, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                if (version >= Build.VERSION_CODES.M) {
                    return AppOpsManagerCompat.noteOp(context, opString, context.getApplicationInfo().uid,
                            context.getPackageName());
                }
            }
        }
        return -1;
    }

    /**
     * Returns false when the runtime check on API 23+ denies the permission, or when the location
     * app-op mode is MODE_IGNORED. The app-op check always uses OP_GPS, whatever permission is
     * passed. Below M only the app-op check applies, so the result stays true unless that op is
     * ignored; a -1 from checkOp leaves the result unchanged.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        boolean result = true;

        //6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
            // Location can still be blocked through app ops
            int mode = checkOp(context, OP_GPS, AppOpsManager.OPSTR_FINE_LOCATION);
            if (mode== AppOpsManagerCompat.MODE_IGNORED) {
                result = false;
            }

        } else {
            //低版本
            int mode = checkOp(context, OP_GPS, AppOpsManager.OPSTR_FINE_LOCATION);
            if (mode== AppOpsManagerCompat.MODE_IGNORED) {
                result = false;
            }

        }
        return result;
    }


    /**
     * Reads the app's own targetSdkVersion from its PackageInfo; 22 is returned only if the
     * package lookup throws NameNotFoundException.
     */
    public static int getTargetSdkVersion(Context mContext) {
        PackageInfo info = null;
        int targetSdkVersion = 22;
        try {
            info = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }


    /**
     * The ok button opens system Settings and the cancel button dismisses. If a dialog is already
     * held and showing, the call does nothing and the new text is dropped. If it is held but not
     * showing, the reference is cleared and the method calls itself once to build a new one.
     * cancelAble only goes to isCamera, because the dialog is always made cancelable.
     */
    public static void showDialog(final Context mContext, String message, String cancelString, String okString, boolean cancelAble) {

        // Return value unused: the call reapplies the current system locale to mContext's
        // resources before the dialog is built.
        SystemLauguageUtil.getCurrentLauguage(mContext);

        isCamera = cancelAble;
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton(okString,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    mContext.startActivity(intent);
                                    // Cleared without dismiss, because an AlertDialog button click
                                    // already closes the dialog.
                                    alertDialog = null;
                                }
                            }).setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }).setCancelable(true).create();
            alertDialog.show();
        } else {
            if (!alertDialog.isShowing()) {
                alertDialog = null;
                showDialog(mContext, message, cancelString, okString, cancelAble);
            }
        }
    }

    /**
     * Dismisses and clears the held dialog unless the last showDialog passed cancelAble as true.
     */
    public static void hideDialog() {
        if (!isCamera) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    /**
     * Acts only when fine location is not granted. Below M, and on M or later when the app targets
     * below M, it calls peimissioDialogCallback if one is set. Otherwise it calls
     * requestPermissions with code 1008, so mContext must be an Activity or the cast throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void permission(Context mContext) {
        boolean granted = selfPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!granted) {
            int intSdkVersion = Build.VERSION.SDK_INT;
            if (intSdkVersion < Build.VERSION_CODES.M) {
                if (peimissioDialogCallback != null)
                    peimissioDialogCallback.onPeimissioDialogCallback();
            } else {
                if (getTargetSdkVersion(mContext) >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1008);
                } else {
                    //api level 低
                    if (peimissioDialogCallback != null) {
                        peimissioDialogCallback.onPeimissioDialogCallback();
                    }
                }
            }
        }
    }

    /**
     * Collects which of camera and external-storage write are not granted and requests just those
     * with code 1000, which needs mContext to be an Activity. When both are granted it opens the
     * camera at once through SystemUploadImageUtil.
     */
    public static void requestCameraPermission(Context mContext) {

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(permission);
            }
        }


        if (needRequestPermissionList != null && needRequestPermissionList.size() != 0) {


            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //存储权限
                String[] strings = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                ActivityCompat.requestPermissions((Activity) mContext, strings, 1000);
            } else {
                String[] strings = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                ActivityCompat.requestPermissions((Activity) mContext, strings, 1000);
            }

        } else {
            SystemUploadImageUtil.getImageFromCamera(mContext);
        }

    }


}
