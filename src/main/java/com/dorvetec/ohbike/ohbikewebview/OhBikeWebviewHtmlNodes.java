package com.dorvetec.ohbike.ohbikewebview;

import android.graphics.RectF;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page's touchable elements by name, as rectangles in page coordinates. The page edits it
 * from the JavaScript thread while touches read it on the UI thread.
 */
public class OhBikeWebviewHtmlNodes {
    private final Map<String, RectF> htmlNodes = new ConcurrentHashMap<>();

    public Map<String, RectF> getHTMLNodes() {
        // Returns the live map, so readers see later puts and removes.
        return htmlNodes;
    }

    public void putHTMLElement(String name, float x, float y, float width, float height) {
        // Stored as left, top, right, bottom: x 10, y 20, width 100, height 50 gives (10, 20, 110,
        // 70). Putting a name again replaces its rectangle.
        htmlNodes.put(name, new RectF(x, y, x + width, y + height));
    }

    public void removeHTMLElement(String name) {
        htmlNodes.remove(name);
    }
}
