/*
 * Keeps each DorvetecXWalkView child as tall as the screen height that SystemUtils reports. It
 * checks on every layout pass and reports each correction to an optional OnLayoutChange listener.
 * Once the heights match, later passes do nothing until the reported screen height changes.
 */
package com.dorvetec.ohbike.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;
import com.dorvetec.ohbike.ohbikewebview.OnLayoutChange;
import com.dorvetec.ohbike.util.SystemUtils;

/**
 * 更改屏幕绘制 布局大小
 */

public class AutoFrameLayout  extends FrameLayout {

    /**
     * Optional; when it is null, corrections still happen but no one is notified.
     */
    private OnLayoutChange mLayoutKeyChange;
    private Context mContext;

    public AutoFrameLayout(Context context) {
        super(context);
        mContext=context;
    }

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public AutoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }

    public void setonLayoutKeyChange(OnLayoutChange layoutKeyChange) {
        this.mLayoutKeyChange = layoutKeyChange;
    }

    /**
     * After normal layout, a child whose layout height differs from the screen height (say 1500 px
     * against 1920 px) is set to 1920 px. The same params object is then applied to this layout as
     * well, and a redraw is requested. The listener receives this pass's bottom and changed
     * values.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof DorvetecXWalkView) {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                int height = layoutParams.height;
                int screenHeight = SystemUtils.getScreenHeight(mContext);
                if (screenHeight != height) {
                    layoutParams.height = SystemUtils.getScreenHeight(mContext);
                    childAt.setLayoutParams(layoutParams);
                    setLayoutParams(layoutParams);
                    invalidate();
                    if (mLayoutKeyChange != null){
                        mLayoutKeyChange.onLayoutKeyChange(bottom,changed);
                    }
                }
            }
        }
    }

}
