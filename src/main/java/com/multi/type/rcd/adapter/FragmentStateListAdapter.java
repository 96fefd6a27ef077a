/*
 * ViewPager2 adapter that serves fragments from a list supplied with the host fragment, returning
 * the stored instance for each position.
 */
package com.multi.type.rcd.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.multi.type.rcd.base.BaseFragment;

import java.util.ArrayList;

public class FragmentStateListAdapter extends FragmentStateAdapter {

    private ArrayList<BaseFragment> fragments;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    protected FragmentStateListAdapter(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        // The list is kept as given and must be non-null, because getItemCount calls size() on it.
        this.fragments = fragments;
    }
}
