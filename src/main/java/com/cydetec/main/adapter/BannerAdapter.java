/*
 * Shows the caller's list of views as pages, adding a view to the pager when its position is asked
 * for and removing it again when its page goes.
 */
package com.cydetec.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the caller's views, one a page (home banner, guide pages, credit pages). The home page clears
 * and refills the list before notifyDataSetChanged, so every page is rebuilt from the new list then.
 */
public class BannerAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied, so the caller's later changes to the list show up at the next
     * notifyDataSetChanged.
     */
    private List<? extends View> mImages;

    public BannerAdapter(List<? extends View> images) {
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View image = mImages.get(position);
        // A view can have only one parent, so the same view must not sit at two positions or
        // already be attached elsewhere, or addView throws.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list may already hold new views, so the page's own view is removed.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
