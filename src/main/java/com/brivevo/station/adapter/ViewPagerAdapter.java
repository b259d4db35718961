/*
 * Feeds a ViewPager fragments and tab titles that addFragment stores in two parallel lists, read
 * by the same index.
 */
package com.brivevo.station.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages fragments added with a tab title each; TabLayout reads the titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> listFragment = new ArrayList<>();
    private final ArrayList<String> listTitle = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Both lists grow together, so index i always pairs fragment i with title i.
     */
    public void addFragment(Fragment fragment, String title) {
        listFragment.add(fragment);
        listTitle.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // TabLayout reads this title for position, from the same index as getItem.
        return listTitle.get(position);
    }
}
