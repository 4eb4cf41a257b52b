/*
 * Shows a full-screen ad image as a dialog, through one shared instance, at most three times in
 * all and only while the ad_page_show config is on. show() checks both gates and then starts a
 * 15-second timer. The dialog closes either when that timer fires or when the user taps the one
 * visible skip button. Both paths first open the guide dialog when the stored first-enter flag is
 * true. onStop frees the decoded bitmap, cancels the timer and clears the shared instance, so each
 * later show starts from a new dialog.
 */
package com.dorvetec.ohbike.GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvetec.ohbike.activity.GuideDialog;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.vbike.R;

public class AdPageDialog extends BaseDialog implements View.OnClickListener{
    private Button rightSkipBtn;
    private Button leftSkipBtn;
    private Context mContext;
    private Bitmap bitmap;
    /**
     * A single shared instance. onStop, or a show() that shows nothing, clears it, so the next
     * getAdPageDialog call builds a fresh one with the current context.
     */
    public static AdPageDialog adPageDialog;
    private final boolean isFirstEnter;
    private Handler handler;
    private Runnable runnable;
    private static int AD_PAGE_SHOW_TIME = 15000;

    public static AdPageDialog getAdPageDialog(Context mContext) {
        if (adPageDialog == null){
            adPageDialog = new AdPageDialog(mContext);
        }
        return adPageDialog;

    }

    private AdPageDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        // Read once per instance, and true when the preference has never been written.
        isFirstEnter = (boolean)SPUtils.get(mContext, "isFirstEnter", true);
        super.setContentView(R.layout.ad_page_dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView adPageImg = (ImageView)findViewById(R.id.adPageImg);
        rightSkipBtn = (Button)findViewById(R.id.adSkipButton);
        leftSkipBtn = (Button)findViewById(R.id.adLeftSkipButton);
        leftSkipBtn.setOnClickListener(this);
        rightSkipBtn.setOnClickListener(this);
        // The bitmap is decoded on each onCreate and recycled in onStop, so its lifetime matches
        // one showing of the dialog.
        bitmap = load(R.drawable.ad_page_image);
        adPageImg.setImageBitmap(bitmap);
        // Exactly one skip button stays visible, chosen by the app-name check in BaseDialog; both
        // buttons share onClick.
        if (isIsraBike)
            rightSkipBtn.setVisibility(View.GONE);
        else
            leftSkipBtn.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // The guide is shown before dismiss, so it opens as the ad closes; dismiss leads to
        // onStop, which clears the shared instance.
        if (isFirstEnter) {
            GuideDialog.getGuideDialog(mContext, true).show();
        }
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;

        }
        // Cancelling here stops a still-pending timer from opening the guide a second time after
        // the user has already skipped.
        if (handler != null && runnable != null) {

            handler.removeCallbacks(runnable);
            handler = null;

            runnable = null;
        }
        adPageDialog = null;

    }


    @Override
    public void show() {
        boolean isNeedShow = SystemUtils.readConfig(mContext, R.string.ad_page_show);
        if (isNeedShow){
            int showCount = (int)SPUtils.get(mContext, "adPageShowCount", 1);
            // The counter starts at 1 and is raised after each show: stored values 1, 2 and 3 show
            // the ad and store 2, 3 and 4, so the fourth and later calls show nothing.
            if (showCount <= 3) {
                super.show();
                creatTimeTask();
                ++ showCount;
                SPUtils.put(mContext, "adPageShowCount", showCount);
            }
        }
        if (!isShowing())
            adPageDialog = null;

    }

    private void creatTimeTask() {
        // The handler and runnable are built once per instance; each call posts that same runnable
        // again.
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (isFirstEnter) {
                        GuideDialog.getGuideDialog(mContext, true).show();
                    }
                    dismiss();
                }
            };
        }
        // AD_PAGE_SHOW_TIME is in milliseconds, so the ad closes itself after 15 seconds.
        handler.postDelayed(runnable, AD_PAGE_SHOW_TIME);

    }

    public Bitmap load(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解码图片边沿
        BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        options.inSampleSize = 2;//宽高设为原来的1/2
        options.inJustDecodeBounds = false;//解码整张图片
        options.inPreferredConfig = Bitmap.Config.RGB_565;//设置像素点所占位数
        // Example: a 1080×1920 image decodes to 540×960 at two bytes per pixel, about 1 MB instead
        // of roughly 8 MB at full size and four bytes.
        return BitmapFactory.decodeResource(mContext.getResources(), resId, options);

    }
}
