package com.cydetec.myfunction.credit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydetec.myfunction.credit.fragment.BaseFragment;

import java.util.List;

/**
 * Pages of the credit detail and ranking screens: one fragment of the caller's list a page.
 */
public class FragmentViewpagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mDatas;

    public FragmentViewpagerAdapter(FragmentManager fm, List<BaseFragment> datas) {
        super(fm);
        mDatas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }
}
