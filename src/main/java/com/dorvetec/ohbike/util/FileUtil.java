/*
 * Static file helpers: recursive copies from app assets or from the file system, reading a whole
 * text file, writing text, and saving a bitmap as a JPEG in the cache. The copies share
 * copyStream, which creates or overwrites its target. I/O errors are printed and become a null or
 * -1 result, or are dropped by the void methods.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    // Copies the asset folder assetDir (and everything under it) to destDir/assetDir.
    public static void copyAssetsDir2Phone(Context context, String assetDir, String destDir) {
        try {
            String[] children = context.getAssets().list(assetDir);
            File target = new File(destDir, assetDir);
            // AssetManager.list returns an empty array for a file, so an empty or null listing is
            // copied as a single file.
            if (children == null || children.length == 0) {
                target.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(assetDir)) {
                    copyStream(in, target);
                }
            } else {
                target.mkdirs();
                for (String child : children) {
                    // Child paths keep the assetDir prefix, so copying "web" with a child "a.js"
                    // writes destDir/web/a.js.
                    copyAssetsDir2Phone(context, assetDir + "/" + child, destDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Copies a file, or a folder's whole tree into the folder to; 0 on success, -1 on failure.
    public static int copy(String from, String to) {
        File source = new File(from);
        if (!source.exists()) {
            return -1;
        }
        if (source.isDirectory()) {
            File target = new File(to);
            target.mkdirs();
            File[] children = source.listFiles();
            // mkdirs' result is not used; isDirectory is what confirms the folder exists.
            if (!target.isDirectory() || children == null) {
                return -1;
            }
            int result = 0;
            for (File child : children) {
                // A failed child sets the result to -1, but the remaining children are still
                // copied.
                if (copy(child.getPath(), new File(target, child.getName()).getPath()) != 0) {
                    result = -1;
                }
            }
            return result;
        }
        try (InputStream in = new FileInputStream(source)) {
            copyStream(in, new File(to));
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getVersion(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length(), and the loop repeats because read may return
            // fewer bytes than asked.
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Surrounding whitespace is trimmed, so a file holding "1.2.3\n" gives "1.2.3".
            return new String(buffer, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeTxtToFile(String text, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Writes the bitmap as a JPEG into cache/images/ (shared through the FileProvider); returns its path.
    public static String saveBitmap(Activity activity, Bitmap bitmap) {
        File folder = new File(activity.getCacheDir(), "images");
        folder.mkdirs();
        // The millisecond timestamp gives each save its own name.
        File file = new File(folder, "share_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copyStream(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
