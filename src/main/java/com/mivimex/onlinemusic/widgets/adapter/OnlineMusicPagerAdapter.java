/*
 * ViewPager adapter that serves fragments and titles from two parallel lists by index and makes
 * the pager rebuild its pages after notifyDataSetChanged.
 */
package com.mivimex.onlinemusic.widgets.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OnlineMusicPagerAdapter extends FragmentPagerAdapter {

    /**
     * Read by the same positions as fragmentList, so it needs at least as many entries.
     */
    private ArrayList<String> titleList;

    private ArrayList<Fragment> fragmentList;

    public OnlineMusicPagerAdapter(FragmentManager fm, ArrayList<String> titleList, ArrayList<Fragment> fragmentList){
        super(fm);
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // 数据刷新后需要重建的页面数
    private int mChildCount = 0;

    @Override
    public int getItemPosition(Object object) {
        // With 3 pages, the first three calls after a notify return POSITION_NONE so the pager
        // recreates those pages; later calls fall back to the default.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before super is called, because that call triggers the getItemPosition calls that
        // use up the count.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }
}
