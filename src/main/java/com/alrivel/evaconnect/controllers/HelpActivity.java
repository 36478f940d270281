/*
 * Shows a swipeable help pager with unlabeled tabs. The number of pages and what each page shows
 * depend on the user type passed in the launching intent.
 */
package com.alrivel.evaconnect.controllers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.adapters.HelpSlidePagerAdapter;
import com.alrivel.evaconnect.utils.K;

public class HelpActivity extends AppCompatActivity {

    ViewPager2 viewPager;
    TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        viewPager = findViewById(R.id.info_viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        // HomeActivity supplies K.USER_TYPE, and a missing extra defaults to 2. Type 1 gets four
        // pages and any other value gets five. The type is also passed to each page.
        int type = getIntent().getIntExtra(K.USER_TYPE, 2);
        if (type == 1)
            viewPager.setAdapter(new HelpSlidePagerAdapter(this, 4, type));
        else viewPager.setAdapter(new HelpSlidePagerAdapter(this, 5, type));

        // The empty tab configurator leaves the tabs without text, so they act only as position
        // markers.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {}
        ).attach();
        try {
            getSupportActionBar().hide();
        }
        catch (NullPointerException e) {}
    }
}
