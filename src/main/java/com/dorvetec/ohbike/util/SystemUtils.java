/*
 * Groups screen-metric helpers and intents that hand off to a browser, mail, the dialer and the
 * store listing. It also holds two custom dialogs in static fields, a screenshot-and-share routine
 * for the web view, and a boolean config read. The dialogs are sized from getScreenWidth, which
 * casts the context to Activity, so showScoreDialog and showToTicketPageDialog need an Activity.
 * captureWebView starts the capture on the UI thread, then saves and shares the image on a new
 * thread.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorvetec.ohbike.GUI.CustomDialog;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomTag;
import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.dorvetec.vbike.R;

import java.io.File;

import org.xwalk.core.XWalkGetBitmapCallback;

public class SystemUtils {

    ////////获取工具
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Returns the same value as getScreenHeight; no bar height is subtracted.
     */
    public static int getContentHeight(Context context) {
        return getScreenHeight(context);
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    /**
     * A URL that no activity can handle is caught and only logged.
     */
    public static void openBrowserWithUrl(Context mContext, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try here, so startActivity throws if no app handles mailto.
     */
    public static void openEmail(Context mContext, String emailAddress) {
        Uri uri = Uri.parse("mailto:" + emailAddress);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        mContext.startActivity(intent);
    }

    public static void callPhone(Context mContext, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK allows the dialer to be started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Opens this package's store page only if some activity resolves the market: URI; otherwise
     * nothing happens.
     */
    public static void openGooglePlay(Context mContext){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+mContext.getPackageName()));
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds a new dialog on every call at 80% of the screen width, for example 864px on a 1080px
     * screen. Ok opens the store, tells the web side the user rated, and dismisses. The dialog
     * goes into scoreDialog so the click handlers can reach it.
     */
    public static void showScoreDialog(final Context mContext,final MainSceneWebviewDelegate webviewDelegate){
        int screenWidth = SystemUtils.getScreenWidth(mContext);
        scoreDialog = new CustomDialog.Builder(mContext)
                .cancelTouchout(true)
                .view(R.layout.dialog_score)
                .heightpx(LinearLayout.LayoutParams.WRAP_CONTENT)
                .widthpx((int) (screenWidth * 0.8))
                .style(R.style.Dialog)
                .bindScoreStr()
                .addViewOnclick(R.id.btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scoreDialog.dismiss();
                    }
                })
                .addViewOnclick(R.id.btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtils.openGooglePlay(mContext);
                        webviewDelegate.userGiveMarksCompleted();
                        scoreDialog.dismiss();

                    }
                })
                .build();
        scoreDialog.show();
    }
    /**
     * Holds the last score dialog built; each showScoreDialog replaces it.
     */
    private static CustomDialog scoreDialog;

    /**
     * Holds the ticket dialog between calls; null makes the next showToTicketPageDialog build a
     * new one.
     */
    private static CustomDialog toTicketDialog;

    /**
     * Built once and reused while it is non-null. Later ticketId and messages are ignored until a
     * button click, or closing it by touching outside, clears the dialog.
     */
    public static void showToTicketPageDialog(final Context mContext, final String ticketId, String[] messages) {
        // Only this title view is passed to bindTextMessage along with messages.
        int[] viewIds = new int[]{R.id.dialao_to_ticket_title};
        int screenWidth = SystemUtils.getScreenWidth(mContext);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        if (toTicketDialog == null) {
            toTicketDialog = builder
                    .cancelTouchout(true)
                    .view(R.layout.dialog_to_ticket)
                    .heightpx(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .widthpx((int) (screenWidth * 0.7))
                    .style(R.style.Dialog)
                    .bindTextMessage(viewIds, messages)
                    .addViewOnclick(R.id.btn_ticket_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toTicketDialog.dismiss();
                            toTicketDialog=null;
                        }
                    })
                    .addViewOnclick(R.id.btn_ticket_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZendeskCustomTag.showTicketPage(mContext, ticketId);
                            toTicketDialog.dismiss();
                            toTicketDialog=null;
                        }
                    })
                    .build();
            // Dismissal by touching outside passes through here. The identity check stops an old
            // dialog's dismiss from clearing a newer one.
            toTicketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (toTicketDialog == dialog)
                        toTicketDialog = null;
                }
            });
        }

        // Shows the held dialog again if it is no longer showing.
        if (!toTicketDialog.isShowing()) {
            toTicketDialog.show();
        }
    }

    /**
     * Width of the activity window's default display in pixels; mContext must be an Activity.
     */
    public static int getScreenWidth(Context mContext) {
        WindowManager windowManager = ((Activity) mContext).getWindow().getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        return defaultDisplay.getWidth();
    }


    //Capture Webview
    public static void captureWebView(final Activity activity, final DorvetecXWalkView webView){
        // The capture is started on the UI thread. Its callback crops the image, then saves and
        // shares it on a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.captureBitmapAsync(new XWalkGetBitmapCallback() {
                    @Override
                    public void onFinishGetBitmap(Bitmap bitmap, int i) {
                        // A failed capture gives no bitmap: nothing is shared.
                        if (bitmap == null)
                            return;
                        final Bitmap bmp;
                        Matrix matrix=new Matrix();
                        // Removes topBarHeight pixels from the top: a 1080×2000 capture with a
                        // 72px bar becomes 1080×1928, starting at y = 72. The identity matrix
                        // keeps it unscaled.
                        bmp=Bitmap.createBitmap(bitmap,0, (int) GameData.deviceData.topBarHeight,bitmap.getWidth(),bitmap.getHeight()- (int) GameData.deviceData.topBarHeight,matrix,true);

                        // The file is written off the calling thread, and the share chooser is
                        // started from the same thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String imagePath=FileUtil.saveBitmap(activity,bmp);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // The authority is the package name plus ".provider", which must
                                // match a FileProvider declared for the app or getUriForFile
                                // throws.
                                Uri photoURI = FileProvider.getUriForFile(activity,
                                        activity.getApplicationContext().getPackageName() + ".provider",
                                        new File(imagePath));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                shareIntent.setType("image/jpeg");
                                activity.startActivity(Intent.createChooser(shareIntent, "Select"));
                            }
                        }).start();


                    }
                });
            }
        });
    }

    /**
     * True only when the string resource is exactly "true"; "True" or " true" give false.
     */
    public static boolean readConfig(Context mContext,int resId){
        return mContext.getResources().getString(resId).equals("true");
    }




}
