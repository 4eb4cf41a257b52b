/*
 * Static helpers that show request errors as Toasts or alert dialogs. Each call posts its UI work
 * through runOnUiThread on the stored context. changeContext must first store an Activity, because
 * every method casts mContext to Activity. showLoadErrorInfo and showCodeStatusErrorInfo
 * dereference it without a null check. ShowAlertDialog does nothing while it is null.
 */
package com.dorvetec.ohbike.httppro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dorvetec.ohbike.data.LanguagePacketListData;

/**
 *
 * 在请求流程里出现问题时，显示Toast信息或是alert信息
 * 本函数需要预设置 当前的context上下文
 *
 */

public class HttpErrorHandleInfo {
    /**
     * Shared by all callers; holds whatever context changeContext stored last.
     */
    private  static Context mContext;
    public final static int SHOW_INFO_WITH_TOAST = 0 ;
    public final static int SHOW_ALRET_DIALOG = 1 ;

    //改变当前使用 的context 值
    public static void changeContext(Context nowContext){
        mContext =  nowContext;
    }

    /*************************以下为弹出请求报状信息的提示 ， 均为各网络请求的管理信息*****************************/

    /**
     * 用Toast显示网络请求加载失败的提示信息
     */
    public static void showLoadErrorInfo(final int situation , final String errInfo , final int showTimeStyle) {

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is the localized API_LOAD_ERROR string, a colon, then situation; for
                // example situation 404 shows "<text>:404". showTimeStyle is passed as the Toast
                // duration.
                Toast.makeText(mContext, LanguagePacketListData.GetLanWithLanId("API_LOAD_ERROR") +":"+ situation, showTimeStyle).show();
            }
        });

    }

    /**
     * 根据展示类型，用Toast或对话框展示错误信息
     */
    public static void showCodeStatusErrorInfo(final String ErrorInfo, int showType,final int showTimeStyle) {
        // showType 0 shows a Toast and 1 a dialog; any other value shows nothing.
        switch (showType) {
            case SHOW_INFO_WITH_TOAST:
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, ErrorInfo, showTimeStyle).show();
                    }
                });
                break;
            case SHOW_ALRET_DIALOG:
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "OK" button has a null listener, so pressing it only dismisses the
                        // dialog.
                        new AlertDialog.Builder(mContext)
                                .setMessage(ErrorInfo)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                });
                break;
        }
    }

    /**
     * 弹出提示框
     */
    public static void ShowAlertDialog(final String content , final String OkLabel , final DialogInterface.OnClickListener okFunc ,  final String cancelLabel , final DialogInterface.OnClickListener cancelFunc){
        // With no context stored, nothing is posted and neither listener ever runs.
        if(mContext!=null){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Error is thrown inside the posted Runnable on the UI thread, after this
                    // method has already returned to its caller.
                    if(okFunc==null)
                        throw  new Error("alert dialog can not init without ok Func");
                    // Without cancelFunc only the positive button is added and cancelLabel is
                    // ignored.
                    if(cancelFunc == null) {
                        new AlertDialog.Builder(mContext)
                                .setMessage(content)
                                .setPositiveButton(OkLabel, okFunc)
                                .show();
                    }else{
                        new AlertDialog.Builder(mContext)
                                .setMessage(content)
                                .setPositiveButton(OkLabel, okFunc)
                                .setNegativeButton(cancelLabel, cancelFunc)
                                .show();
                    }

                }
            });
        }
    }
}
