/*
 * Feeds a pager the fragments of one list, index for index. The page count, each page and each tab
 * title (that fragment's getPageTitle) all come from that list, so the list's order is the page
 * order.
 */
package com.dramevik.xiaoshuang.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramevik.xiaoshuang.base.BaseFragment;

import java.util.List;

/**
 * Pages over the given fragments, in order.
 */
public class LoadPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public LoadPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getPageTitle();
    }
}
