/*
 * Routes launch in a fixed order: the first-run flag is checked before the login state, and each
 * redirect starts its screen, finishes this one and returns before any layout is set. Only when
 * both checks pass are the four fragments built and put into a ViewPager. The pager adapter serves
 * those same instances and reads tab titles by index, so the fragment list and title array must
 * stay in step.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zxy.bieke.R;
import com.zxy.bieke.Util.Account;

import java.util.ArrayList;

// 启动页：首次运行进入引导页，未登录进入登录页，否则显示四个主页面
public class MainActivity extends AppCompatActivity {

    TabLayout tabmain;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFirstIn defaults to true when unset, so a fresh install always sees the guide first.
        if (getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
            startActivity(new Intent(this, GuideActivity.class));
            // Finishing keeps back from returning to this activity, and the return stops the
            // layout code below from running.
            finish();
            return;
        }
        if (!Account.isLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        tabmain = (TabLayout) findViewById(R.id.tab_main);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
        mFragments.add(new SignFragment());
        mFragments.add(new BlogFragment());
        mFragments.add(new ExchangeFragment());
        mFragments.add(new UserFragment());
        //四个页面都保留，切换时可见性提示才能送达
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        tabmain.setupWithViewPager(mViewPager);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles match mFragments by index; a fragment without a title here would make
         * getPageTitle go out of range.
         */
        private String tabTitles[] = new String[] { "每日签到", "吃翔讲堂", "结缘随喜", "用户信息" };

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in onCreate instead of creating new ones.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
