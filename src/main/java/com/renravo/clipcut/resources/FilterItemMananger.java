/*
 * Builds a fixed, ordered list of 13 colour-tone filters and serves it by position through
 * WBManager. Each entry is a FilterRes that pairs an asset icon, a display colour and a
 * GPUFilterType. The single instance is created by the first getInstance call. That call also
 * supplies the context used for the first entry's resource name, and the same context is stored in
 * every entry.
 */
package com.renravo.clipcut.resources;

import android.content.Context;
import android.graphics.Color;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterItemMananger implements WBManager {
    /**
     * Stays null until the first getInstance call and is not replaced after that.
     */
    private static FilterItemMananger itemManager ;
    private List<WBRes> resList = new ArrayList<>();


    private FilterItemMananger(Context context){
        // Index 0 is the NOFILTER entry. Its name is read from a string resource when the list is
        // built, so it reflects the locale at that moment; the other names are fixed strings.
        resList.add(initAssetsItem(context,context.getString(R.string.filter_original),"filter/icon/edit/original.png", Color.parseColor("#f5a623"), GPUFilterType.NOFILTER));

        resList.add(initAssetsItem(context,"D1","filter/icon/edit/d1.png", Color.parseColor("#de866c"), GPUFilterType.TONE_YOUNG));
        resList.add(initAssetsItem(context,"D2","filter/icon/edit/d2.png", Color.parseColor("#ff9bcb"), GPUFilterType.TONE_WARM));
        resList.add(initAssetsItem(context,"D3","filter/icon/edit/d3.png", Color.parseColor("#e4a5c7"), GPUFilterType.TONE_NATURAL));
        resList.add(initAssetsItem(context,"D4","filter/icon/edit/d4.png", Color.parseColor("#d6a388"), GPUFilterType.TONE_ROMANCE));
        resList.add(initAssetsItem(context,"D5","filter/icon/edit/d5.png", Color.parseColor("#ff90bc"), GPUFilterType.TONE_PURE));
        resList.add(initAssetsItem(context,"D6","filter/icon/edit/d6.png", Color.parseColor("#999999"), GPUFilterType.TONE_ONCE));

        resList.add(initAssetsItem(context,"E1","filter/icon/edit/e1.png", Color.parseColor("#ff6b7d"), GPUFilterType.TONE_PINK));
        resList.add(initAssetsItem(context,"E2","filter/icon/edit/e2.png", Color.parseColor("#f5d863"), GPUFilterType.TONE_YELLOW));
        resList.add(initAssetsItem(context,"E3","filter/icon/edit/e3.png", Color.parseColor("#a2bdd8"), GPUFilterType.TONE_HULK));
        resList.add(initAssetsItem(context,"E4","filter/icon/edit/e4.png", Color.parseColor("#7de0bf"), GPUFilterType.TONE_BLUE));
        resList.add(initAssetsItem(context,"E5","filter/icon/edit/e5.png", Color.parseColor("#a4b1a9"), GPUFilterType.DREAM));
        resList.add(initAssetsItem(context,"E6","filter/icon/edit/e6.png", Color.parseColor("#5e595a"), GPUFilterType.MISS));

    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static FilterItemMananger getInstance(Context context){
        if(itemManager == null){
            itemManager = new FilterItemMananger(context) ;
        }
        return itemManager ;
    }

    /**
     * Stores the colour with setColor rather than setColorIcon, and sets no buy data or new flag.
     */
    private FilterRes initAssetsItem(Context context,String name,String iconFileName,int color,GPUFilterType gpuFilterType){
        FilterRes filterRes = new FilterRes() ;
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setColor(color);
        filterRes.setGpuFilterType(gpuFilterType);
        return  filterRes ;
    }


    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
