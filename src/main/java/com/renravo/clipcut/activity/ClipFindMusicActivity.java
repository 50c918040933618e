/*
 * Shows two MusicListFragment pages in a ViewPager, an ASSETS list and a NATIVE list, with tab
 * buttons, a back button and a confirm button. When one fragment starts playing, its listener
 * stops the other; each listener also records the reported start and end times. When a track is
 * selected, the listener stores a clone of it in the static musicRes and shows the confirm button.
 * Confirm copies the times into musicRes, sets result code AUDIO, stops both fragments and
 * finishes, so the caller reads the choice from musicRes. Back stops both fragments and finishes
 * without setting a result.
 */
package com.renravo.clipcut.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.mivimex.onlinemusic.MusicListFragment;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class ClipFindMusicActivity extends FragmentActivityTemplate {
    public static final String AUDIO_RES = "AUDIO_RES";
    /**
     * Result code passed to setResult when the user confirms a track.
     */
    public static final int AUDIO = 1;
    private ViewPager viewPager;
    private View featuredButton, myMusicButton;
    private View shareButton;
    private View featuredSelectView, myMusicSelectView;
    private MusicListFragment assetsFragment, nativeFragment;

    /**
     * Static, so the chosen track stays readable by the caller after this activity finishes.
     */
    public static MusicRes musicRes;
    /**
     * startTime and endTime hold the last range reported by either fragment; confirm copies them
     * into musicRes.
     */
    private long startTime;
    private long endTime;

    /**
     * Position 0 shows the featured indicator; any other position shows the my-music indicator.
     */
    private void selectTap(int position) {
        if (position == 0) {
            featuredSelectView.setVisibility(View.VISIBLE);
            myMusicSelectView.setVisibility(View.GONE);
        } else {
            myMusicSelectView.setVisibility(View.VISIBLE);
            featuredSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_music);
        if (ClipSysConfig.isArabic) {
            setScaleBack();
        }
        TextView textOne, textTwo;
        textOne = (TextView) findViewById(R.id.txt_featured);
        textTwo = (TextView) findViewById(R.id.txt_my_music);
        TextView topTT = (TextView) findViewById(R.id.txt_top_logo);
        textOne.setTypeface(ClippingApplication.TextFont);
        textTwo.setTypeface(ClippingApplication.TextFont);
        topTT.setTypeface(ClippingApplication.TextFont);
        featuredButton = findViewById(R.id.btn_featured);
        myMusicButton = findViewById(R.id.btn_my_music);
        featuredSelectView = findViewById(R.id.img_select_featured);
        myMusicSelectView = findViewById(R.id.img_select_my_music);

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so after
        // recreation the restored fragment is found and reused rather than duplicated.
        assetsFragment = (MusicListFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        if (assetsFragment == null) {
            assetsFragment = new MusicListFragment();
        }
        // Type and listener are set again on every onCreate, so a restored fragment calls back
        // into this activity instance.
        assetsFragment.setMusicType(MusicListFragment.MusicType.ASSETS);
        assetsFragment.setStartPlayListener(
                new MusicListFragment.StartPlayListener() {
                    @Override
                    public void onStartPlay(MusicListFragment fragment) {
                        // The field is read when the callback runs, after nativeFragment has been
                        // assigned below.
                        nativeFragment.stop();
                    }

                    @Override
                    public void onMusicTime(long startTime, long endTime) {
                        ClipFindMusicActivity.this.startTime = startTime;
                        ClipFindMusicActivity.this.endTime = endTime;
                    }

                    @Override
                    public void onSelectMusicRes(MusicRes musicRes) {
                        try {
                            // Stores a clone, so later changes to the fragment's object do not
                            // affect the choice. If cloning fails, musicRes keeps its previous
                            // value, yet the confirm button is still shown.
                            ClipFindMusicActivity.musicRes = (MusicRes) musicRes.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        shareButton.setVisibility(View.VISIBLE);
                    }
                }
        );
        nativeFragment = (MusicListFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        if (nativeFragment == null) {
            nativeFragment = new MusicListFragment();
        }
        nativeFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
        nativeFragment.setStartPlayListener(
                new MusicListFragment.StartPlayListener() {
                    @Override
                    public void onStartPlay(MusicListFragment fragment) {
                        assetsFragment.stop();
                    }

                    @Override
                    public void onMusicTime(long startTime, long endTime) {
                        ClipFindMusicActivity.this.startTime = startTime;
                        ClipFindMusicActivity.this.endTime = endTime;
                    }

                    @Override
                    public void onSelectMusicRes(MusicRes musicRes) {
                        try {
                            ClipFindMusicActivity.musicRes = (MusicRes) musicRes.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        shareButton.setVisibility(View.VISIBLE);
                    }
                }
        );

        // viewPager is assigned further down; the click can only happen after onCreate has
        // finished.
        featuredButton.setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
            selectTap(0);
        });

        myMusicButton.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
            selectTap(1);
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager
                .setAdapter(
                        new FragmentPagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public Fragment getItem(int position) {
                                // getCount is 2, so only positions 0 and 1 are requested and the
                                // null fallback is not reached.
                                Fragment fragment = null;
                                if (position == 0) {
                                    fragment = assetsFragment;
                                } else if (position == 1) {
                                    fragment = nativeFragment;
                                }
                                return fragment;
                            }

                            @Override
                            public int getCount() {
                                return 2;
                            }
                        }
                );
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) { }

                    @Override
                    public void onPageScrolled(
                            int arg0, float arg1, int arg2) { }

                    @Override
                    public void onPageSelected(int arg0) {
                        // Keeps the tab indicator in step when the user swipes between pages.
                        selectTap(arg0);
                    }
                }
        );

        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(
                v -> {
                    // Writes the range most recently reported by either fragment into the shared
                    // musicRes before returning.
                    musicRes.setStartTime(startTime);
                    musicRes.setEndTime(endTime);
                    // The intent carries no extras; only the result code tells the caller that a
                    // track was chosen.
                    setResult(
                            AUDIO,
                            new Intent(ClipFindMusicActivity.this, ClipVideoActivity.class)
                    );
                    assetsFragment.stop();
                    nativeFragment.stop();
                    finish();
                }
        );

        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        assetsFragment.stop();
                        nativeFragment.stop();
                        finish();
                    }
                }
        );
    }

    private void setScaleBack() {
    }
}
