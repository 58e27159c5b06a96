/*
 * Holds the detail screen's pages and their tab titles in two lists filled in step by addFragment
 * before the pager is shown. Both getItem and getPageTitle read the same position from their list,
 * so page and title stay matched.
 */
package net.tordador.brokxgold.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the property details screen; each page's title is its tab text.
 */
public class PropertyDetailsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i of each list belongs to the same page; only addFragment adds, and it adds to both.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public PropertyDetailsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past getCount() throws IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
