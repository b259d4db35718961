/*
 * Feeds a ViewPager a fixed list of fragments, handing back the same instances by index.
 */
package com.brivevo.station.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments (the intro pages).
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> listFragment;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> listFragment) {
        // Only the fragment on screen reaches RESUMED; the other pages stay STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }
}
