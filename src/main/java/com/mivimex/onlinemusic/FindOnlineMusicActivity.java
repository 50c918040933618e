/*
 * Shows two music pages in a ViewPager, the online catalogue at position 0 and downloaded music at
 * position 1, switched by swiping or by the two tab buttons. Every page change goes through
 * selectTab, which records the page, moves the tab marker, stops previews on both pages and
 * refreshes the download page when it becomes visible. The chosen track is handed back in the
 * static musicRes field.
 */
package com.mivimex.onlinemusic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivimex.onlinemusic.utils.MusicSysConfig;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * Online music picker with two pages: the online catalogue and the music downloaded from it. A
 * pick ends the screen with result DownloadMusicFragment.AUDIO and an Intent without extras.
 */
public class FindOnlineMusicActivity extends FragmentActivityTemplate {
    /**
     * These constants match the order that getItem returns fragments, and selectTab compares
     * against them.
     */
    public static final int CurrentItem_Featured = 0;
    public static final int CurrentItem_Download = 1;
    /**
     * The page shown now.
     */
    public static int CurrentItem = CurrentItem_Featured;
    /**
     * The picked music with its range; the caller reads it here after the result.
     */
    public static MusicRes musicRes;

    private ViewPager viewPager;
    private View featuredSelectView, downloadSelectView;
    private OnlineMusicFragment onlineMusicFragment;
    private DownloadMusicFragment downloadMusicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_music);
        // CurrentItem is static and outlives the screen, so it is reset here. selectTab does not
        // run for the first page, so the tab markers start as the layout defines them.
        CurrentItem = CurrentItem_Featured;
        ((TextView) findViewById(R.id.txt_top_logo)).setTypeface(MusicSysConfig.TextFont);
        ((TextView) findViewById(R.id.txt_featured)).setTypeface(MusicSysConfig.TextFont);
        ((TextView) findViewById(R.id.txt_my_music)).setTypeface(MusicSysConfig.TextFont);
        featuredSelectView = findViewById(R.id.img_select_featured);
        downloadSelectView = findViewById(R.id.img_select_my_music);

        // After recreation, the FragmentManager restores pager fragments under the tag
        // "android:switcher:<pager id>:<position>". Looking them up lets selectTab stop the
        // fragments actually on screen rather than fresh, unattached ones.
        onlineMusicFragment = (OnlineMusicFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + CurrentItem_Featured);
        if (onlineMusicFragment == null) {
            onlineMusicFragment = new OnlineMusicFragment();
        }
        downloadMusicFragment = (DownloadMusicFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + CurrentItem_Download);
        if (downloadMusicFragment == null) {
            downloadMusicFragment = new DownloadMusicFragment();
        }
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the download page; with a count of 2, that can
                // only be position 1.
                return position == CurrentItem_Featured ? onlineMusicFragment : downloadMusicFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // onPageSelected fires for swipes and for setCurrentItem alike, so the tab buttons also
        // reach selectTab, though only when the page actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        findViewById(R.id.btn_featured).setOnClickListener(v -> viewPager.setCurrentItem(CurrentItem_Featured));
        findViewById(R.id.btn_my_music).setOnClickListener(v -> viewPager.setCurrentItem(CurrentItem_Download));
        // Back closes the screen without setting a result or musicRes.
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    /**
     * Changing pages ends the previews on both, and the download page shows what was downloaded
     * meanwhile.
     */
    private void selectTab(int position) {
        CurrentItem = position;
        featuredSelectView.setVisibility(position == CurrentItem_Featured ? View.VISIBLE : View.GONE);
        downloadSelectView.setVisibility(position == CurrentItem_Download ? View.VISIBLE : View.GONE);
        // Both pages are stopped, not only the one being left.
        onlineMusicFragment.stop();
        downloadMusicFragment.stop();
        if (position == CurrentItem_Download) {
            downloadMusicFragment.upData();
        }
    }
}
