/*
 * A ScrollView that adjusts its scroll on a fixed set of NowShowPage.nowPageId values. On those
 * pages it scrolls its content so that GameData.deviceData.userClickY ends up above the bottom of
 * the window's visible area. On other pages its own touch listener consumes touches whenever the
 * content is taller than the view.
 */
package com.dorvetec.ohbike.activity;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.util.LogUtil;

public class KeyBoardScrollView extends ScrollView implements View.OnTouchListener {
    public KeyBoardScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOnTouchListener(this);
    }

    public KeyBoardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         setOnTouchListener(this);
    }

    public KeyBoardScrollView(Context context) {
        this(context, null);
        setOnTouchListener(this);
    }

    /**
     * With userClickY at 1500 and a visible bottom of 1200, the overlap is 300 and the view
     * scrolls to 400, leaving 100 px spare. scrollTo is absolute, so each layout pass sets the
     * same offset rather than adding to it. A point above the visible bottom leaves the scroll
     * unchanged.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (NowShowPage.nowPageId == 3 || NowShowPage.nowPageId == 9 ||
                NowShowPage.nowPageId == 12 || NowShowPage.nowPageId == 13
                || NowShowPage.nowPageId == 15|| NowShowPage.nowPageId == 16||
                NowShowPage.nowPageId == 14 ) {

            // 获取当前屏幕的显示范围的矩形
            Rect visibleFrame = new Rect();
            this.getWindowVisibleDisplayFrame(visibleFrame);

            //点击Y 的区域
            if (GameData.deviceData.userClickY >=  visibleFrame.bottom) {
                //根据区域动态求 scroll的高度
                float overlap =   GameData.deviceData.userClickY - visibleFrame.bottom;

                scrollTo(0,(int)(overlap + 100));   // 100  富余值

                LogUtil.e("daffafafe1", "===eeee" + (int)(overlap + 100));
            }
        }

    }

    /**
     * Only the first child is measured; with no children the result is false.
     */
    public boolean canScroll() {
        boolean canScroll = false;
        View childView;
        if (getChildCount() > 0) {
            childView = getChildAt(0);
            int childHeight = childView.getHeight();
            if (getHeight() < childHeight) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    
    /**
     * Returning true consumes the event before the ScrollView's own touch handling sees it. On the
     * listed pages, returning false lets normal scrolling run. On other pages, touches are
     * consumed whenever the content is taller than the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 3, 9, 13,12   15,16 14
        if (NowShowPage.nowPageId == 3 || NowShowPage.nowPageId == 9
                ||NowShowPage.nowPageId == 13 ||
                NowShowPage.nowPageId == 12 || NowShowPage.nowPageId == 15||
                NowShowPage.nowPageId == 16|| NowShowPage.nowPageId == 14 ) {
            return false;
        }
        return canScroll();
    }
}
