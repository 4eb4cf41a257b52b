package com.dorvetec.ohbike;

import android.app.Activity;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dorvetec.ohbike.util.SystemUploadImageUtil;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the pages that send photos: the camera app and the page's signature answers. */
public abstract class PhotoTest extends AppTest {

    /** FileProvider keeps its roots statically: forget the last test's cache folder. */
    @Before
    public void forgetProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * The camera and storage permissions are granted together.
     */
    protected void allowCamera() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    /** The camera app the app opened saves a real JPEG where it was asked to and answers OK. */
    protected void takePhoto() throws IOException {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app reads the file at mImagePath once it gets RESULT_OK, so a real JPEG must exist
        // there first.
        image(new File(SystemUploadImageUtil.mImagePath), "jpg");
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    protected static void image(File file, String format) throws IOException {
        // The filled rectangle keeps the picture from being a single colour.
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().fillRect(8, 8, 24, 16);
        ImageIO.write(picture, format, file);
    }

    /** The page answers callH5Function('createSignature', json, name) with setSignature. */
    protected void sign(String name) {
        waitForTold("','" + name + "')");
        String url = toldWith("','" + name + "')");
        // The JSON sits between the first and last "','". Doubled backslashes in the URL are
        // undone before encoding. Example: "…createSignature','{"a":1}','n')" gives {"a":1}.
        String json = url.substring(url.indexOf("','") + 3, url.lastIndexOf("','")).replace("\\\\", "\\");
        call("setSignature", b64(json), name);
    }
}
