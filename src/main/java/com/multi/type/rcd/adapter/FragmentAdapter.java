/*
 * ViewPager adapter that pages through a list of existing fragments, with optional titles.
 */
package com.multi.type.rcd.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.multi.type.rcd.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // A null list becomes empty, so the pager shows zero pages instead of failing in getCount.
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than building a new fragment.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when there is exactly one per fragment; otherwise the base
        // PagerAdapter title, null by default, is returned.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        } else {
            return super.getPageTitle(position);
        }
    }
}
