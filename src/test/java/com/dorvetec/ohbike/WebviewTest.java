package com.dorvetec.ohbike;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dorvetec.ohbike.activity.KeyBoardScrollView;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.vbike.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebviewTest extends AppTest {

    @After
    public void mainPageAgain() {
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
    public void pageTakesTouchesInItsElementsAndKeyboardPagesScrollToTheTouch() {
        startPage();
        activity.initHtmlNodes("scanButton|200|600|240|120");
        assertTrue(touch(150, 330));
        assertFalse(touch(50, 100));

        call("pushFlurryPoint", "joinPage", b64("{\"page\":\"reportBikePoint\"}"));
        touch(150, 400);
        Display display = ShadowDisplay.getDefaultDisplay();
        int fullHeight = display.getHeight();
        View root = activity.findViewById(R.id.root_layout);
        // The keyboard shows: Robolectric gives the visible frame as the display's size.
        shadowOf(display).setHeight(300);
        root.requestLayout();
        idle(50);
        assertEquals(300, root.getHeight());
        KeyBoardScrollView scroll = new KeyBoardScrollView(activity);
        View form = new View(activity);
        form.setMinimumHeight(2000);
        scroll.addView(form);
        scroll.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(300, EXACTLY));
        scroll.layout(0, 0, 320, 300);
        assertEquals(400 - 300 + 100, scroll.getScrollY());

        shadowOf(display).setHeight(fullHeight);
        root.requestLayout();
        idle(50);
        assertEquals(fullHeight, root.getHeight());
    }

    @Test
    public void addedMovedAndRemovedElements() {
        startPage();
        activity.initHtmlNodes("a|0|0|100|100");
        activity.addHtmlNode("b|200|200|100|100|c|400|400|100|100");
        assertTrue(touch(10, 10));
        assertTrue(touch(110, 110));
        assertTrue(touch(210, 210));
        activity.modifyHtmlNode("b|200|600|100|100");
        assertFalse(touch(110, 110));
        assertTrue(touch(110, 310));
        activity.removeHtmlNode("c|400|400|100|100");
        assertFalse(touch(210, 210));
        assertTrue(touch(10, 10));
    }
}
