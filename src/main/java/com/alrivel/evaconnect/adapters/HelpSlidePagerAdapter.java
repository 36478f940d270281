/*
 * Supplies a ViewPager2 with HelpPlaceholderFragment pages. The page count and a type value come
 * from the constructor, and each page is built from its position and that type.
 */
package com.alrivel.evaconnect.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alrivel.evaconnect.fragments.HelpPlaceholderFragment;

public class HelpSlidePagerAdapter extends FragmentStateAdapter {
    private int MAX_COUNT_ITEMS = 4;
    /**
     * Both field defaults are always replaced by the constructor arguments.
     */
    private int TYPE = 2;
    public HelpSlidePagerAdapter(FragmentActivity fa, int numItems, int type) {
        super(fa);
        this.MAX_COUNT_ITEMS = numItems;
        this.TYPE = type;
    }

    @Override
    public Fragment createFragment(int position) {
        return HelpPlaceholderFragment.newInstance(position, this.TYPE);
    }

    @Override
    public int getItemCount() {
        return MAX_COUNT_ITEMS;
    }
}
