package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does nothing, so the soft keyboard covers the page. This
 * keeps the content view's child as tall as the visible frame while the keyboard shows.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance stays alive through the listener it registers. Call it after
        // setContentView, because the content view must already have a child.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect frame = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(frame);
        // Uses the bottom of the visible frame rather than its height, so a status bar above does
        // not shrink the page.
        int usableHeightNow = frame.bottom;
        // Global layout fires often. Only a change of the visible bottom resizes, which also keeps
        // requestLayout from looping.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = childOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // A frame shorter by more than a quarter of the window means the keyboard is up.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            // For example, a 1920 px window with bottom 1100 gives 820 > 480, so the child becomes
            // 1100 px tall.
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
    }
}
