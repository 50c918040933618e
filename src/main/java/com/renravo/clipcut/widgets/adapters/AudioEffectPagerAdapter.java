/*
 * Shows one page of audio effects for each group that the AudioEffectMenuManager singleton holds,
 * and takes the page count and titles from it by position. For each page, getItem builds an
 * AudioEffectsFragment, gives it that group's AudioEffectManager and the shared selection
 * listener, and records it in a list. releaseFragments, updateFragments and releaseBitmaps walk
 * that list, so they reach only fragments already created. Once releaseBitmaps has set the list to
 * null, the other two do nothing.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.AudioEffectGroupRes;
import com.renravo.clipcut.resources.AudioEffectManager;
import com.renravo.clipcut.resources.AudioEffectMenuManager;
import com.renravo.clipcut.widgets.AudioEffectsView;
import com.renravo.clipcut.widgets.GalleryTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectPagerAdapter extends FragmentPagerAdapter implements GalleryTabStrip.PageIconProvider {
    private AudioEffectMenuManager menuManager;

    /**
     * An entry is appended on every getItem call, so pages the pager rebuilds are added next to
     * their earlier fragments instead of replacing them.
     */
    private List<AudioEffectsFragment> fragments;
    private AudioEffectsFragment currentFragment;

    private AudioEffectsView.EffectSelectListener callback;

    public AudioEffectPagerAdapter(FragmentManager fm , Context context, AudioEffectsView.EffectSelectListener callback) {
        super(fm);
        menuManager = AudioEffectMenuManager.getInstance(ClippingApplication.context);
        fragments = new ArrayList<AudioEffectsFragment>();

        this.callback = callback;
    }

    /**
     * Clears bitmap memory in each recorded fragment, then drops the list so the other
     * list-walking methods see null and skip.
     */
    public void releaseBitmaps() {
        if(fragments != null){
            for (Fragment fragment : fragments) {
                ((AudioEffectsFragment) fragment).clearBitmapMemory();
            }
        }
        fragments = null;
    }

    public void releaseFragments(){
        if(fragments != null){
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).release();
            }
        }
    }

    public void updateFragments(){
        if(fragments != null){
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).resetSelection();
            }
        }
    }

    @Override
    public int getCount() {
        return menuManager.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        // The menu entry at this position is cast to AudioEffectGroupRes to reach the effect
        // manager for that page.
        AudioEffectManager manager = ((AudioEffectGroupRes) menuManager.getRes(position)).getAudioEffectManager();
        currentFragment  = new AudioEffectsFragment();
        currentFragment.setData(manager, callback);
        fragments.add(currentFragment);
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuManager.getRes(position).getName();
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Bitmap getPageIcon(int position) {
        return null;
    }

    /**
     * POSITION_NONE marks every page as gone on notifyDataSetChanged, so the pager destroys and
     * rebuilds them through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        //执行时刷新界面
        return POSITION_NONE;
    }
}
