/*
 * Feeds a ViewPager from a prebuilt list of views, one page per entry; pages are only attached to
 * and detached from the pager's container. A null list counts as zero pages.
 */
package com.dorvetec.ohbike.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the guide's ready-made views, one per position.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private final List<View> views;

    public GuidePagerAdapter(Context context, List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, and addView throws otherwise, so it is first detached
        // from any earlier container.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
