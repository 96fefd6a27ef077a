/*
 * Feeds a list of dialog fragments to a ViewPager, one page per fragment, with optional page
 * titles. The public titles list is set apart from the constructor and is used only when its size
 * matches the fragment count.
 */
package app.main.common.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.module.core.base.BaseDialogFragment;

import java.util.ArrayList;

public class DialogPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<BaseDialogFragment> fragments;
    public ArrayList<String> titles;
    public DialogPagerAdapter(FragmentManager fm, ArrayList<BaseDialogFragment> list) {
        super(fm);
        // The list is held by reference, and a null list becomes an empty one, so getCount returns
        // 0.
        this.fragments = list;
        if (this.fragments == null){
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With 3 fragments and 2 titles the sizes differ, so the superclass title is used.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }
}
