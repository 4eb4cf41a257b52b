package com.dorvetec.ohbike;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.ohbike.activity.KeyBoardScrollView;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.vbike.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WebviewTest extends AppTest {

    @After
    public void mainPageAgain() {
        // nowPageId is static and outlives each test; setting it back to 1 keeps one test's page
        // from carrying into the next.
        NowShowPage.nowPageId = 1;
    }

    /** Launches with a page twice the screen's size; the listener stands for the web engine taking a touch. */
    private void startPage() {
        launch();
        webview.setOnTouchListener((v, event) -> true);
        Display display = ShadowDisplay.getDefaultDisplay();
        activity.topbarheight("" + 2 * display.getHeight(), "40", "" + 2 * display.getWidth());
    }

    /** A touch at screen point (x, y); true when the web view took it. */
    private boolean touch(float x, float y) {
        return webview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void pageTakesTouchesInItsElementsInsideTheKeyboardScrollView() {
        startPage();
        // The page is twice the screen, so page points halve on screen: the corner at 200,600
        // lands at 100,300, which puts (150, 330) inside this element.
        activity.initHtmlNodes("scanButton|200|600|240|120");
        assertTrue(touch(150, 330));
        // Outside every element the web view refuses the touch, even though its listener would
        // take it.
        assertFalse(touch(50, 100));

        // keyboard pages: the content root scrolls, root_layout in it holds the web view
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = activity.findViewById(R.id.root_layout);
        assertTrue(content.getChildAt(0) instanceof KeyBoardScrollView);
        assertSame(root, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertSame(root, webview.getParent());
    }

    @Test
    public void addedMovedAndRemovedElements() {
        startPage();
        activity.initHtmlNodes("a|0|0|100|100");
        // One call can add several elements, five fields each.
        activity.addHtmlNode("b|200|200|100|100|c|400|400|100|100");
        assertTrue(touch(10, 10));
        assertTrue(touch(110, 110));
        assertTrue(touch(210, 210));
        // b now starts at screen 100,300, so its old spot (110, 110) misses.
        activity.modifyHtmlNode("b|200|600|100|100");
        assertFalse(touch(110, 110));
        assertTrue(touch(110, 310));
        // Only c goes; a still takes touches.
        activity.removeHtmlNode("c|400|400|100|100");
        assertFalse(touch(210, 210));
        assertTrue(touch(10, 10));
    }
}
