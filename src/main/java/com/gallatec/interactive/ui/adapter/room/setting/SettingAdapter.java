/*
 * Pager adapter over a list of Fragments entries, each giving one page's fragment and title;
 * setFragments replaces the list and tells the pager.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings panel's pages, titled by their getTitle.
 */
class SettingAdapter extends FragmentPagerAdapter {

    private List<Fragments> fragments = new ArrayList<>();

    public SettingAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(@Nullable List<Fragments> fragments) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.fragments = fragments == null ? new ArrayList<Fragments>() : fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for this position yet,
        // so a page already added keeps its old fragment after setFragments.
        return fragments.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
