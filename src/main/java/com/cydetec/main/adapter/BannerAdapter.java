package com.cydetec.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of the home banner: the caller's ImageViews, one a page. The caller clears and refills
 * the list before notifyDataSetChanged, so every page is rebuilt from the new list then.
 */
public class BannerAdapter extends PagerAdapter {

    private ArrayList<ImageView> mImages;

    public BannerAdapter(ArrayList<ImageView> images) {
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
        ImageView image = mImages.get(position);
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
