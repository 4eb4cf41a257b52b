/*
 * An XWalkView that filters touches before the page sees them. For some page ids it first records
 * the raw touch height. It then passes the touch to the page only when the point, scaled from view
 * to page coordinates, lies inside one of the rectangles from htmlNodes. In every other case
 * dispatchTouchEvent returns false, so the touch counts as not handled and the parent can offer it
 * to other views.
 */
package com.dorvetec.ohbike.ohbikewebview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.staticinfo.NowShowPage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xwalk.core.XWalkView;

public class DorvetecXWalkView extends XWalkView {
    public DorvetecXWalkView(Context activityContext, AttributeSet attrs) {
        super(activityContext,attrs);
    }

    public OhBikeWebviewHtmlNodes htmlNodes;

    float regionTopHeight = 140;
    float regionBottomHeight = 1050;

    /**
     * When this is false, or htmlNodes is null, every touch returns false and the page receives
     * none.
     */
    public boolean isOpenCheckElements = true;

    /*
        dispatchTouchEvent :用于处理触摸事件的分发。事件产生后，首先会自上向下经过该View树，如果被哪个View的dispatchTouchEvent消费了。那就由这个View来解决，不用往下经过了。
        onInterceptTouchEvent：只要继承ViewGroup都会有的一个方法，如果该方法返回true，则说明不继续往下传递事件了。而交由自己的View处理。默认是返回false。实际上，View是没有这个方法，所以如果一般就是走到了一个View的dispatchTouchEvent，就不会往下走了。
        onTouchEvent：把事件自下而上拦截回来。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // For these page ids the raw view Y, before any scaling, is stored in
        // GameData.deviceData.userClickY, whether or not the touch later reaches the page.
        if(NowShowPage.nowPageId==3 || NowShowPage.nowPageId==9 || NowShowPage.nowPageId==12
                || NowShowPage.nowPageId==13 || NowShowPage.nowPageId==15
                || NowShowPage.nowPageId==16 || NowShowPage.nowPageId==14){
            GameData.deviceData.userClickY = event.getY();
        }

        // 只有触摸点落在已记录的 HTML 元素区域内时，才交给 webview 处理
        if(htmlNodes!=null && isOpenCheckElements){
            Set<Map.Entry<String, RectF>> entrySet = htmlNodes.getHTMLNodes().entrySet();
            boolean isStillPass = true;
            Iterator<Map.Entry<String, RectF>> entryIterator = entrySet.iterator();
            // Scales view pixels into the coordinate space of the stored rectangles; for example,
            // with a width rate of 0.5, x = 400 is tested as 200.
            float nowX = event.getX() * GameData.deviceData.deviceWebWidthRate;
            float nowY = event.getY() * GameData.deviceData.deviceWebHeightRate;

            try {
                // Stops at the first rectangle that contains the point. Any single hit lets the
                // event through, so the order of the entries does not change the outcome.
                while (entryIterator.hasNext() && isStillPass) {
                    Map.Entry<String, RectF> nowEntry = entryIterator.next();
                    if(nowEntry.getValue().contains(nowX, nowY)){

                        isStillPass = false;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            if(!isStillPass){
                // Only touches that hit a rectangle reach XWalkView's own dispatch, and through it
                // the page.
                return super.dispatchTouchEvent(event);
            } else {
                return false;
            }
        }

        return false;
    }

    public void updateHeightRegion(int newTopHeight,int newBottomHeight){
        regionTopHeight = newTopHeight;
        regionBottomHeight = newBottomHeight;
    }
}
