// Stand-in for Crosswalk's XWalkView (web engine not available here): a FrameLayout that keeps, in order, each URL it is
// asked to load (a javascript: URL is what the app tells the page; getLoadedUrls reads them) and the page's JS objects.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final List<String> loadedUrls = new ArrayList<>();
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the URL: nothing is rendered or run, and a response from the resource client is
     * ignored, unlike Crosswalk.
     */
    public void load(String url, String content) {
        synchronized (loadedUrls) {
            loadedUrls.add(url);
        }
        if (resourceClient != null && url != null && !url.startsWith("javascript:")) {
            resourceClient.shouldInterceptLoadRequest(this, url);
        }
    }

    /** Every URL loaded so far, oldest first. */
    public List<String> getLoadedUrls() {
        synchronized (loadedUrls) {
            return new ArrayList<>(loadedUrls);
        }
    }

    /**
     * The object is only kept here and no page can call it, unlike Crosswalk.
     */
    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setZOrderOnTop(boolean onTop) {
        setTranslationZ(onTop ? 1f : 0f);
    }

    public void captureBitmapAsync(final XWalkGetBitmapCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinishGetBitmap(bitmap, 0));
    }
}
