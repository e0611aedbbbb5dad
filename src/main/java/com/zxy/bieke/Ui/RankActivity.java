/*
 * Hosts three ranking pages in a swipeable pager linked to tabs: onCreate adds the gold, luck and
 * break rank fragments to mFragments and wraps them in SectionsPagerAdapter. The TabLayout then
 * takes its tab labels from the adapter's page titles.
 */
package com.zxy.bieke.Ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zxy.bieke.R;

import java.util.ArrayList;

public class RankActivity extends AppCompatActivity {

    TabLayout tabrank;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rank);
        setTitle("戒友排行");
        tabrank=(TabLayout)findViewById(R.id.tab_rank);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_rank);
        // The order here sets both the page order and which title each page gets, since tabTitles
        // is read by the same index.
        mFragments.add(new GoldRankFragment());
        mFragments.add(new LuckRankFragment());
        mFragments.add(new BreakRankFragment());
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabrank.setupWithViewPager(mViewPager);
    }
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private String tabTitles[] = new String[] { "资产排行", "福报排行","戒吸天数排行"};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in onCreate rather than building new ones.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles run parallel to mFragments; a fourth fragment without a fourth title
            // would put this index out of range.
            return tabTitles[position];
        }
    }
}
