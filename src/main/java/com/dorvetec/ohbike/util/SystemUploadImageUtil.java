/*
 * Starts a camera or gallery pick for an image, and shrinks a chosen image into a JPEG in the app
 * cache. getImageFromCamera makes a timestamped file under cache/images, stores its path in the
 * shared static mImagePath, and asks the camera app to write into it through a FileProvider URI
 * with request code 3. getImageFromAlbum opens a picker with request code 4.
 * zoomImageForTitleImage uses mImagePath when it is given no path, so the camera call must come
 * first for that fallback to find a file. Both starters cast the context to Activity, so they need
 * an Activity context.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SystemUploadImageUtil {

    /**
     * Upper bound in pixels for the longer side of the written image.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    // Path of the last photo asked of the camera (cache/images/camera_*.jpg).
    public static String mImagePath = "";

    public static void getImageFromCamera(Context context) {
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        File file = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        mImagePath = file.getAbsolutePath();
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // authority is declared and its paths cover cache/images.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write the photo through the content URI without
        // holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, 3);
    }

    public static void getImageFromAlbum(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, 4);
    }

    // Scales the image at path (or the last camera photo) to at most MAX_IMAGE_SIZE px a side and
    // writes it as a JPEG into the cache; null when there is no image.
    public static File zoomImageForTitleImage(String path, Context context) {
        if (path == null || path.isEmpty()) {
            path = mImagePath;
        }
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so huge
        // photos can be measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side stays at least 1024; for a 4000 px side,
        // 4000/2 = 2000 gives 2, then 4000/4 = 1000 stops, so decoding yields about 2000 px.
        while (longSide / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, 1024/2000 = 0.512 brings the 2000 px side to 1024; an image
        // already at or under 1024 gives a scale of at least 1 and is kept as is.
        float scale = (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        // Fixed name, so each call overwrites the previous result.
        File file = new File(context.getCacheDir(), "upload_image.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Recycles the bitmap whether or not compression succeeded; only the file is handed
            // back.
            bitmap.recycle();
        }
        return file;
    }
}
