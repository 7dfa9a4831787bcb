/*
 * Serves a fixed list of fragments to a ViewPager: the page count is the list size, and each
 * position returns the fragment at that index, which FragmentPagerAdapter keeps in the
 * FragmentManager once created.
 */
package com.cydetec.showview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VideoPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> mLists;

    public VideoPagerAdapter(FragmentManager fm, List<? extends Fragment> lists) {
        super(fm);
        mLists = lists;
    }

    @Override
    public Fragment getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public int getCount() {
        return mLists.size();
    }
}
