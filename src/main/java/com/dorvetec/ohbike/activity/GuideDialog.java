/*
 * Shows a swipeable guide of images as one shared dialog, with a row of position dots, a finish
 * button at the end and a skip button. onCreate reads the page count from a string resource.
 * initData then builds one page and one dot per image, and initListenter wires the page-change
 * listener that moves the dot highlight and shows the finish button. When isIsraBike is set, the
 * image order is reversed and paging starts from the far end, so the guide runs from the last
 * position toward position 0. Bitmaps made by load are kept in a list and recycled in onStop,
 * which also drops the shared instance.
 */
package com.dorvetec.ohbike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvetec.ohbike.GUI.BaseDialog;
import com.dorvetec.ohbike.adapter.GuidePagerAdapter;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.vbike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance; the constructor is private and getGuideDialog reuses the instance until
 * onStop, or a show() that the configuration turns off, clears it.
 */
public class GuideDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private ViewPager guide_viewpager;
    private Button guideButton;
    private Button skipButton;
    private LinearLayout doll_linearLayout;
    private Bitmap bitmap1;
    private ArrayList<View> views, dollImgs;

    /**
     * Seven images in reading order, indexed by page number in initData. The count read in
     * onCreate must not exceed this length (7), or building the pages throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] imgRes = new int[]{R.drawable.guide1, R.drawable.guide2,
            R.drawable.guide3, R.drawable.guide4, R.drawable.guide5,
            R.drawable.guide6, R.drawable.guide7};
    /**
     * Holds both the decoded and the scaled bitmap from every load call, so onStop can recycle
     * them.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    public static GuideDialog guideDialog;

    /**
     * When true, the finish button fades in each time it appears; otherwise it just becomes
     * visible.
     */
    private boolean isFirstDialog = false;
    /**
     * Starts at the array length but is replaced in onCreate by the guide_image_count resource,
     * which every page loop and page check then uses.
     */
    int count = imgRes.length;

    private GuideDialog(Context context, boolean isFirstDIalog) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.isFirstDialog = isFirstDIalog;
        super.setContentView(R.layout.guide_dialog);
    }

    /**
     * Returns the existing instance when there is one, so a later call's context and isFirstDIalog
     * are ignored until the instance is cleared.
     */
    public static GuideDialog getGuideDialog(Context mContext, boolean isFirstDIalog) {
        if (guideDialog == null) {
            guideDialog = new GuideDialog(mContext, isFirstDIalog);
        }
        return guideDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
        guideButton = (Button) findViewById(R.id.guideButton);
        skipButton = (Button) findViewById(R.id.skipButton);
        doll_linearLayout = (LinearLayout) findViewById(R.id.doll_LinearLayout);
        // Must be parsed before initData, which builds this many pages; a resource value that is
        // not a plain integer throws NumberFormatException here.
        count = Integer.parseInt(mContext.getResources()
                .getString(R.string.guide_image_count));
        initData();
        initListenter();
    }

    private void initListenter() {

        guide_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // In normal order the finish button belongs to the last position, count - 1. In
                // reversed order it belongs to position 0, which holds the last image of the
                // reversed array.
                if (!isIsraBike){
                    if (position == count - 1) {
                        guideButton.setVisibility(View.VISIBLE);
                        startAnimation();
                    } else {
                        guideButton.setVisibility(View.GONE);
                    }
                }else {
                    if (position == (0)) {
                        guideButton.setVisibility(View.VISIBLE);
                        startAnimation();
                    } else {
                        guideButton.setVisibility(View.GONE);
                    }
                }



                // Dot i is lit when position equals i in normal order, and when position equals
                // size - i - 1 in reversed order. For example, with 7 dots in reversed order,
                // position 6 (the starting page) lights dot 0 and position 0 lights dot 6, so the
                // dots still fill from the first one as the user advances.
                for (int i = 0; i < dollImgs.size(); i++) {
                    if (!isIsraBike){
                        dollImgs.get(i).setBackgroundResource(
                                R.drawable.guide_doll_select);
                        if (position != i) {
                            (dollImgs.get(i))
                                    .setBackgroundResource(R.drawable.guide_doll_unselect);
                        }
                    }else {
                        dollImgs.get(i).setBackgroundResource(
                                R.drawable.guide_doll_unselect);
                        if ((position) == dollImgs.size() - i - 1) {
                            (dollImgs.get(i))
                                    .setBackgroundResource(R.drawable.guide_doll_select);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        guideButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    /**
     * Called only right after the finish button is made visible; the 500 ms fade from transparent
     * to opaque plays only for the first-run dialog.
     */
    private void startAnimation() {

        if (isFirstDialog) {
            AnimationSet animationSet = new AnimationSet(true);

            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(500);
            animationSet.addAnimation(fadeIn);
            guideButton.startAnimation(animationSet);
        }
    }

    private void initData() {
        GuidePagerAdapter adapter = null;
        views = new ArrayList<>();
        dollImgs = new ArrayList<>();

        // Reversed before the pages are built, so page i shows imgRes[i] from the reversed list;
        // with count 7, page 0 shows guide7 and page 6 shows guide1.
        if (isIsraBike){
            imgRes = new int[]{
                        R.drawable.guide7, R.drawable.guide6, R.drawable.guide5,
                        R.drawable.guide4, R.drawable.guide3, R.drawable.guide2,R.drawable.guide1
            };
        }




        // Each pass inflates one page and creates one matching 5 dp dot with 2 dp side margins.
        // Only dot 0 starts selected, which matches the first page in normal order and the
        // starting page in reversed order.
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_viewpager, null);
            ImageView guideImg = (ImageView) view.findViewById(R.id.guideImg);

            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SystemUtils.dp2px(mContext, 5),
                    SystemUtils.dp2px(mContext, 5));
            layoutParams.setMargins(SystemUtils.dp2px(mContext, 2), 0,
                    SystemUtils.dp2px(mContext, 2), 0);
            imageView.setLayoutParams(layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.guide_doll_select);
            } else {
                imageView.setBackgroundResource(R.drawable.guide_doll_unselect);
            }
            doll_linearLayout.addView(imageView);
            dollImgs.add(imageView);

            // The guide_image_isbackground config decides whether each image is set as the
            // ImageView's background or as its image content.
            if(SystemUtils.readConfig(mContext,R.string.guide_image_isbackground)){
                guideImg.setBackgroundResource(imgRes[i]);
            }else{
                guideImg.setImageResource(imgRes[i]);
            }

            views.add(view);

        }

        layoutButtonAndDoll();


        adapter = new GuidePagerAdapter(mContext, views);
        guide_viewpager.setAdapter(adapter);
        // In reversed order the pager opens on the last position, which holds the first guide
        // image, and leftSkipButton replaces skipButton as the skip control.
        if (isIsraBike){
            guide_viewpager.setCurrentItem(count-1);
            View leftSkipButton = findViewById(R.id.leftSkipButton);
            skipButton.setVisibility(View.GONE);
            leftSkipButton.setVisibility(View.VISIBLE);
            leftSkipButton.setOnClickListener(this);

        }

    }

    /**
     * Pins the dot row to the parent's bottom with a 12 dp margin. The 125 x 35 dp finish button
     * is centered 25 dp above the bottom, so it sits above the dots.
     */
    private void layoutButtonAndDoll() {
        RelativeLayout.LayoutParams dollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        dollLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dollLayoutParams.bottomMargin = SystemUtils.dp2px(mContext,12);
        doll_linearLayout.setLayoutParams(dollLayoutParams);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(SystemUtils.dp2px(mContext,125),SystemUtils.dp2px(mContext,35));
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.bottomMargin = SystemUtils.dp2px(mContext,25);
        guideButton.setLayoutParams(buttonLayoutParams);
    }

    /**
     * Decodes a resource at half its width and height in RGB_565, then scales it so its width
     * equals the screen width. For a 1440 px wide image on a 1080 px screen, the decode is 720 px
     * wide and the scale is 1.5. Both bitmaps go into the list that onStop recycles, so the result
     * must not be used after the dialog stops.
     */
    public Bitmap load(int resId, ImageView guideImg) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 第一次加载时不加载图片到内存，只是获取改图片宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(),
                resId, options);

        int screenWidth = SystemUtils.getScreenWidth(mContext);

        // 第二次加载图片到内存
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        // 设置颜色格式
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap decodedBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                resId, options);

        // 根据屏幕宽度计算图片缩放比例
        double scale = screenWidth * 1.0 / decodedBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale((float) scale, (float) scale);

        // 返回缩放后的图片
        Bitmap scaledBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,
                decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
        bitmaps.add(scaledBitmap);
        bitmaps.add(decodedBitmap);

        return scaledBitmap;
    }

    /**
     * Scales a drawable to the display width while keeping its aspect ratio; a 720 x 1280 image on
     * a 1080 px display becomes 1080 x 1920. On the view's next pre-draw, it center-crops that
     * bitmap to the view's measured height and sets it as the background.
     */
    public void scaleImage(Activity activity, final View view, int drawableResId) {

        int bitmapScaledHeight;
        // Get bitmap from the the resource
        final Point outSize = new Point();
        activity.getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

        final Bitmap resourceBitmap = BitmapFactory.decodeResource(activity.getResources(),
                drawableResId);

        if (resourceBitmap != null) {

            // Scale it to fit the wanted width, and keep height ratio
            bitmapScaledHeight = Math.round(resourceBitmap.getHeight() * outSize.x * 1f
                    / resourceBitmap.getWidth());

            // Create the bitmap
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(resourceBitmap, outSize.x,
                    bitmapScaledHeight, false);


            // Use the ViewTreeObserver to be notified when the width and height are available
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // The listener stays registered and runs before every draw. Once scaledBitmap has
                // been recycled after a crop, the isRecycled check makes later passes do nothing.
                // Returning true lets each draw go ahead.
                @Override
                public boolean onPreDraw() {
                    if (!scaledBitmap.isRecycled()){
                        final int viewHeight = view.getMeasuredHeight();
                        // Half the excess height is cut from top and bottom to center-crop; for
                        // example, a 1200 px bitmap in a 1000 px view crops 100 px from each side.
                        // A view taller than the bitmap crops nothing.
                        final int scaledToCrop = Math.max(0, (scaledBitmap.getHeight() - viewHeight) / 2);

                        // Crop the bitmap to fit the view
                        Bitmap finallyBitmap = Bitmap.createBitmap(scaledBitmap, 0, scaledToCrop, scaledBitmap.getWidth(),
                                scaledBitmap.getHeight() - 2 * scaledToCrop);

                        // When nothing is cropped, createBitmap can return the same bitmap, which
                        // is now the background, so the source is recycled only when a new copy
                        // was made.
                        if (!finallyBitmap.equals(scaledBitmap)){
                            scaledBitmap.recycle();
                            System.gc();
                        }

                        // Finally assign it to the background drawable
                        view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), finallyBitmap));
                    }

                    return true;
                }
            });
        }
    }



    /**
     * Scales a bitmap to 80% of the screen width while keeping its aspect ratio. On a 1080 px
     * screen the target is 864 px, so a 1200 px wide bitmap is scaled by 0.72. The input is
     * recycled when a new bitmap is produced, so callers must use only the returned one.
     */
    public Bitmap fitBitmap(Bitmap target) {
        int width = target.getWidth();
        int height = target.getHeight();
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / screenWidth);
        float scaleHeight = scaleWidth;
        int targetWidth = (int) (screenWidth * 0.8);
        double scale = (float) targetWidth / width;
        int targetHeight = (int) (height * scale);
        matrix.postScale((float) scale, (float) scale); // 长和宽放大缩小的比例
        Bitmap bmp = Bitmap.createBitmap(target, 0, 0, width, height, matrix, true);

        if ((target != null) && !(target.equals(bmp)) && !target.isRecycled()) {
            target.recycle();
        }

        return bmp;
    }

    /**
     * Recycles every bitmap that load produced and clears the shared instance, so the next
     * getGuideDialog call builds a fresh dialog with new views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        if(bitmap1!=null){
            bitmap1.recycle();
            bitmap1 = null;
        }
        guideDialog=null;
    }

    @Override
    public void show() {
        // Showing is controlled by configuration; the first-enter flag is cleared only when the
        // dialog is actually shown. When it is not shown, onStop never runs, so the instance is
        // cleared here.
        if (SystemUtils.readConfig(mContext,R.string.guide_image_show)){
            super.show();
            SPUtils.put(mContext,"isFirstEnter",false);
        }
        else
            guideDialog = null;

    }

    /**
     * The finish, skip and left skip buttons all share this listener, and each one simply closes
     * the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
