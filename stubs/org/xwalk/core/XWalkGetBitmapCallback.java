// Stand-in for Crosswalk's XWalkGetBitmapCallback (web engine not available here): receives a capture of the view.
package org.xwalk.core;

import android.graphics.Bitmap;

public abstract class XWalkGetBitmapCallback {
    public abstract void onFinishGetBitmap(Bitmap bitmap, int response);
}
