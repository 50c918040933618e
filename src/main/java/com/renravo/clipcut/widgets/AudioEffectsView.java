/*
 * Effect picker: a tab strip over a ViewPager whose pages come from AudioEffectPagerAdapter. The
 * adapter is built on the hosting activity's support fragment manager, so the context must be a
 * FragmentActivityTemplate. The listener is handed to the adapter for effect picks and is read by
 * the back button on each click. The static lastPage carries the chosen tab across instances, so a
 * new picker opens on the tab last used. AddAudioView calls releaseAdapter before removing the
 * picker.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.adapters.AudioEffectPagerAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.mivimex.giphy.resources.GiphyAssetsManager;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 音效特效
 */
public class AudioEffectsView extends FrameLayout {

    private PagerSlidingTabStrip tabStrip;
    private FrameLayout backButton;
    private EffectSelectListener listener;
    private AudioEffectPagerAdapter adapter;
    private ViewPager viewPager;

    public AudioEffectsView(Context context,EffectSelectListener listener) {
        super(context);

        this.listener=listener;
        initView(context);
    }

    /**
     * Releases any earlier adapter's bitmaps before replacing it.
     */
    private void setupPager() {
        if(adapter!=null){
            adapter.releaseBitmaps();
            adapter=null;
        }

        adapter = new AudioEffectPagerAdapter(getMyContext().getSupportFragmentManager(),
                ClippingApplication.context,listener);

        // The adapter was built with a FragmentManager, which places fragments into a container by
        // id, so the pager gets an id before setAdapter.
        viewPager.setId(viewPager.hashCode());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each page change refreshes the adapter's fragments and records the page in lastPage.
            @Override
            public void onPageSelected(int position) {
                if(adapter!=null){
                    adapter.updateFragments();
                }

                lastPage=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the remembered page.
        viewPager.setCurrentItem(lastPage);
    }

    /**
     * Throws ClassCastException if the view was built with any other kind of context.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    /**
     * The adapter received whatever listener was set when setupPager ran, so a later call here
     * reaches only the back button.
     */
    public void setOnAudioEffectsListener(EffectSelectListener listener){
        this.listener=listener;
    }

    private Context context;


    /**
     * Static, so it is shared by all instances for the life of the process.
     */
    public static int lastPage = 0;//记录上一次选择的页
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_audio_effects, this, true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        // Highlights the remembered tab before the pager is attached.
        tabStrip.setSelectPosition(lastPage);
        tabStrip.setTypeface(ClippingApplication.TextFont, Typeface.NORMAL);
        tabStrip.setTextColor(0xffeeeeee);
        tabStrip.setTextSelectColor(0xffffcf18);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextSize(DisplayUtil.spToPx(context,15));

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(v->{
            if(listener!=null){
                listener.onBack();
            }
        });

        this.context = context;

        // Loaded before setupPager, so it comes before the pages are created.
        final GiphyAssetsManager giphyAssetsManager = GiphyAssetsManager.getInstance(context);
        giphyAssetsManager.initListFromNative();

        setupPager();
    }


    /**
     * Builds the adapter with a null listener, since no listener has been set yet.
     */
    public AudioEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Releases the adapter's fragments but keeps the adapter reference.
     */
    public void releaseAdapter(){
        if(adapter!=null){
            adapter.releaseFragments();
        }
    }


    public interface EffectSelectListener {
        void onAddAudioEffect(MusicRes audioMusic);

        void onBack();
    }
}
