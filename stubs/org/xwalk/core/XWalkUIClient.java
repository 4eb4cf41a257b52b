// Stand-in for Crosswalk's XWalkUIClient (web engine not available here): the UI callbacks of a view; the app uses the defaults.
package org.xwalk.core;

public class XWalkUIClient {
    protected final XWalkView view;

    public XWalkUIClient(XWalkView view) {
        this.view = view;
    }
}
