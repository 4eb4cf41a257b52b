// Stand-in for Crosswalk's XWalkResourceClient (web engine not available here): asked about each page load; null lets it load.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {
    protected final XWalkView view;

    public XWalkResourceClient(XWalkView view) {
        this.view = view;
    }

    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }
}
