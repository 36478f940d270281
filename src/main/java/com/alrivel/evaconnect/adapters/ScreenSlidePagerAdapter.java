/*
 * Supplies a ViewPager2 with a caller-chosen number of PlaceholderFragment pages, each built only
 * from its position.
 */
package com.alrivel.evaconnect.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alrivel.evaconnect.fragments.PlaceholderFragment;

public class ScreenSlidePagerAdapter extends FragmentStateAdapter {

    /**
     * The default of 3 is always overwritten by the constructor argument.
     */
    private int MAX_COUNT_ITEMS = 3;

    public ScreenSlidePagerAdapter(FragmentActivity fa, int numItems) {
        super(fa);
        this.MAX_COUNT_ITEMS = numItems;
    }

    @Override
    public Fragment createFragment(int position) {
        return PlaceholderFragment.newInstance(position);
    }

    @Override
    public int getItemCount() { return MAX_COUNT_ITEMS; }
}
