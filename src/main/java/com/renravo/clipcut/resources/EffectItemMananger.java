/*
 * Builds a fixed, ordered catalogue of 46 video effects once and serves it by position through the
 * WBManager count-and-index interface. The private constructor fills resList by calling overloaded
 * helper methods, and the type of the fourth argument picks the product. A GPUFilterType gives a
 * FilterRes, a Class gives a TouchAnimRes, and a String frame path gives a FrameRes. Helpers that
 * take a buy name and a color also attach a BuyMaterial and a colour icon, and the initNew
 * variants also set the new flag. getInstance creates the single instance on the first call, and
 * after that getCount, getRes(int) and contains all read the same list.
 */
package com.renravo.clipcut.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.frame.MOMLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MoMFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MothersDayFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.TksDogFramePart;
import mobi.alriro.ffplayerlib.frame.VDPinkLoveFramePart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.TouchAnimRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class EffectItemMananger implements WBManager {
    /**
     * Stays null until the first getInstance call and is not reassigned after that.
     */
    private static EffectItemMananger itemManager ;
    /**
     * Insertion order is the public order: the index given to getRes(int) is the position where
     * the constructor added the entry, so reordering the adds below changes which effect each
     * index returns. FilterRes, TouchAnimRes and FrameRes objects sit side by side here, all typed
     * only as WBRes.
     */
    private List<WBRes> resList = new ArrayList<>();


    /**
     * Runs only from getInstance. Every entry takes its icon from assets (LocationType.ASSERT),
     * and the list ends with 46 entries, so valid indices are 0 through 45. Names are not unique:
     * two entries are called Ghost, one for GHOST2 and one for DEVIL, so an entry is identified by
     * its position, not its name.
     */
    private EffectItemMananger(Context context){

        // Mom1 and Mom2 go through the Class overload of initNewAssetsItem, which gives
        // TouchAnimRes entries that are flagged as new and carry no buy data.
        resList.add(initNewAssetsItem(context,"Mom1","frame/icon/img_frame_14.webp", MothersDayFramePart.class));
        resList.add(initNewAssetsItem(context,"Mom2","frame/icon/img_frame_6.webp", MoMFlowerFramePart.class));
        // Mom3 to Mom5 are new and also carry the buy name buy_Frame1. Color.parseColor turns
        // #E80F0F into the opaque ARGB int 0xFFE80F0F, which is stored as the colour icon.
        resList.add(initNewAssetsItem(context,"Mom3","frame/icon/img_frame_10.webp", MotherLoveFramePart.class,"buy_Frame1", Color.parseColor("#E80F0F")));
        resList.add(initNewAssetsItem(context,"Mom4","frame/icon/img_frame_12.webp", VDPinkLoveFramePart.class,"buy_Frame1", Color.parseColor("#E80F0F")));
        resList.add(initNewAssetsItem(context,"Mom5","frame/icon/img_frame_13.webp", MOMLoveFramePart.class,"buy_Frame1", Color.parseColor("#E80F0F")));

        // Doge uses the plain Class overload, so it becomes a TouchAnimRes that is neither new nor
        // tied to a buy name.
        resList.add(initAssetsItem(context,"Doge","frame/icon/img_frame_26.webp", TksDogFramePart.class));


		// A String fourth argument selects the FrameRes overload, so these three store that string
		// as the frame path instead of a filter type or a class.
		resList.add(initAssetsItem(context,"MovieSense","frame/icon/img_frame_moviesense.webp","film_screen"));
		resList.add(initAssetsItem(context,"Closing1","frame/icon/img_frame_closing1.webp","close_screen"));
		resList.add(initAssetsItem(context,"Closing2","frame/icon/img_frame_closing2.webp","close2_screen"));


        // The six-argument String overload adds the buy name buy_Frame, which is a different key
        // from the buy_Frame1 used by Mom3 to Mom5.
        resList.add(initAssetsItem(context,"Opening1","frame/icon/img_frame_opening1.webp","open2_screen","buy_Frame", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context,"Opening2","frame/icon/img_frame_opening2.webp","open_screen","buy_Frame", Color.parseColor("#E80F0F")));

		// Hue Sat is a FilterRes with buy data. Solarize on the next line uses the four-argument
		// overload, so it has no buy name and no colour icon.
		resList.add(initAssetsItem(context,"Hue Sat","effect/icon/hue.webp",GPUFilterType.HUE_SATURATION,"buy_Frame", Color.parseColor("#E80F0F")));
		resList.add(initAssetsItem(context,"Solarize","effect/icon/solarize.webp",GPUFilterType.SOLARIZE));

		resList.add(initAssetsItem(context,"Surge","effect/icon/img_effect_01.webp",GPUFilterType.X_WARP));
        // Each entry with a buy name calls BuyMaterialManager.createBuyMaterial once for itself,
        // even when many entries share buy_effect.
        resList.add(initAssetsItem(context,"Blur","effect/icon/img_effect_02.webp",GPUFilterType.VIDEO_BLUR,"buy_effect", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context,"SwirlB","effect/icon/img_effect_03.webp",GPUFilterType.VIDEO_SWIRL_BULGE_ANIM,"buy_effect", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context,"Spooky","effect/icon/img_effect_04.webp",GPUFilterType.SPOOKY,"buy_effect", Color.parseColor("#E80F0F")));

        // Falling has a frame-style icon but is built as a TouchAnimRes around
        // PassThroughFramePart, not as a FrameRes.
        resList.add(initAssetsItem(context,"Falling","frame/icon/img_frame_falling.webp", PassThroughFramePart.class,"buy_effect", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context,"Ghost","effect/icon/img_effect_05.webp",GPUFilterType.GHOST2,"buy_effect", Color.parseColor("#E80F0F")));

        // The colour icon changes by group: #FF6600 for Rainbow and Wave, #50E3C2 for Blood
        // through X ray, and #E80F0F for the other entries with a buy name.
        resList.add(initAssetsItem(context,"Rainbow","effect/icon/img_effect_06.webp",GPUFilterType.VIDEO_RAINBOW_HOR,"buy_effect", Color.parseColor("#FF6600")));
        resList.add(initAssetsItem(context,"Wave","effect/icon/img_effect_07.webp",GPUFilterType.WARP_RGB,"buy_effect", Color.parseColor("#FF6600")));

        resList.add(initAssetsItem(context,"3 grid","effect/icon/img_effect_11.webp",GPUFilterType.THREE_GRID_FILTER,"buy_effect", Color.parseColor("#E80F0F")));
		resList.add(initAssetsItem(context,"Disco","effect/icon/img_effect_12.webp",GPUFilterType.DISCO));
		resList.add(initAssetsItem(context,"Psychedlic","effect/icon/img_effect_13.webp",GPUFilterType.PSYCHEDLIC));
		resList.add(initAssetsItem(context,"Sobel1","effect/icon/img_effect_14.webp",GPUFilterType.VIDEO_SOBELW_EDGE));
		resList.add(initAssetsItem(context,"Sobel2","effect/icon/img_effect_15.webp",GPUFilterType.VIDEO_SOBEL_EDGE));

		// The entries named 1 to 6 here, and 7 to 15 further down, are plain FilterRes with no buy
		// name, colour icon or new flag.
		resList.add(initAssetsItem(context,"1","effect/icon/img_effect_16.webp",GPUFilterType.ZOOM_BLUE));
		resList.add(initAssetsItem(context,"2","effect/icon/img_effect_17.webp",GPUFilterType.VIDEO_RGB));
		resList.add(initAssetsItem(context,"3","effect/icon/img_effect_18.webp",GPUFilterType.VIDEO_BAD_TV));
		resList.add(initAssetsItem(context,"4","effect/icon/img_effect_19.webp",GPUFilterType.VIDEO_RAINBOW));
		resList.add(initAssetsItem(context,"5","effect/icon/img_effect_20.webp",GPUFilterType.VIDEO_GLITCHER));
		resList.add(initAssetsItem(context,"6","effect/icon/img_effect_21.webp",GPUFilterType.VIDEO_SHADER));

        // Blood through X ray all share buy_effect and the #50E3C2 colour icon.
        resList.add(initAssetsItem(context,"Blood","effect/icon/img_effect_22.webp",GPUFilterType.RED_COLOR_INVERT,"buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context,"Ghost","effect/icon/img_effect_23.webp",GPUFilterType.DEVIL,"buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context,"Zoom","effect/icon/img_effect_24.webp",GPUFilterType.SCALE_ANIM,"buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context,"Light","effect/icon/img_effect_25.webp",GPUFilterType.LIGHTNING,"buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context,"X ray","effect/icon/img_effect_26.webp",GPUFilterType.INVERT_FLASH,"buy_effect", Color.parseColor("#50E3C2")));

		resList.add(initAssetsItem(context,"7","effect/icon/img_effect_27.webp",GPUFilterType.VIDEO_BIG1));
		resList.add(initAssetsItem(context,"8","effect/icon/img_effect_28.webp",GPUFilterType.VIDEO_SCANLINES));
		resList.add(initAssetsItem(context,"9","effect/icon/img_effect_29.webp",GPUFilterType.VIDEO_WOBBLE));
		resList.add(initAssetsItem(context,"10","effect/icon/img_effect_30.webp",GPUFilterType.VIDEO_DUOTONE));
		resList.add(initAssetsItem(context,"11","effect/icon/img_effect_31.webp",GPUFilterType.RIGHT_MIRROR));
		resList.add(initAssetsItem(context,"12","effect/icon/img_effect_32.webp",GPUFilterType.FOUR_GRID));
		resList.add(initAssetsItem(context,"13","effect/icon/img_effect_33.webp",GPUFilterType.VIDEO_BIG2));
		resList.add(initAssetsItem(context,"14","effect/icon/img_effect_34.webp",GPUFilterType.VIDEO_INVERT));
		resList.add(initAssetsItem(context,"15","effect/icon/img_effect_35.webp",GPUFilterType.VIDEO_GRAY));


    }

    /**
     * Creates the instance lazily. The context is used only on the first call; later calls return
     * the existing instance and ignore the argument, so every entry keeps the context that was
     * passed first.
     */
    public static EffectItemMananger getInstance(Context context){
        if(itemManager == null){
            itemManager = new EffectItemMananger(context) ;

        }
        return itemManager ;
    }

    /**
     * Builds the smallest FilterRes: name, asset icon and GPU filter type, with no new flag, buy
     * name or colour icon set.
     */
    private FilterRes initAssetsItem(Context context,String name,String iconFileName,GPUFilterType gpuFilterType){
        FilterRes filterRes = new FilterRes() ;
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        return  filterRes ;
    }



    private FilterRes initNewAssetsItem(Context context,String name,String iconFileName,GPUFilterType gpuFilterType){
        FilterRes filterRes = new FilterRes() ;
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIsNewValue(true);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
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

    /**
     * Relies on List.contains, so the match uses the entry's equals method; an object taken from
     * getRes matches the entry it came from.
     */
    public boolean  contains(WBRes res){
        return  resList.contains(res) ;
    }



    /**
     * Works like the four-argument FilterRes helper, plus buy data. The buy name is stored,
     * BuyMaterialManager builds a BuyMaterial for it, and color is passed to setColorIcon.
     */
    private  FilterRes  initAssetsItem(Context context,String name,String iconFileName, GPUFilterType gpuFilterType,String buyName,int color){
        FilterRes filterRes = new FilterRes() ;
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        filterRes.setBuyName(buyName);

        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        filterRes.setColorIcon(color);
        filterRes.setBuyMaterial(buyMaterial);
        return  filterRes ;
    }


    /**
     * Builds a TouchAnimRes for a new entry: it stores the renderer class, marks the item new and
     * adds no buy data. Mom1 and Mom2 use it.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String iconFileName, Class aClass){
        TouchAnimRes frameRes = new TouchAnimRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setaClass(aClass);
        frameRes.setIconFileName(iconFileName);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIsNewValue(true);
        return  frameRes ;
    }


    private FilterRes initNewAssetsItem(Context context,String name,String iconFileName,GPUFilterType gpuFilterType,String buyName,int color){
        FilterRes filterRes = new FilterRes() ;
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        filterRes.setIsNewValue(true);
        filterRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        filterRes.setColorIcon(color);
        filterRes.setBuyMaterial(buyMaterial);
        return  filterRes ;
    }



    /**
     * Builds a TouchAnimRes with no new flag and no buy data. aClass is stored as given, so any
     * class reference is accepted here.
     */
    private TouchAnimRes initAssetsItem(Context context, String name, String iconFileName, Class aClass){
        TouchAnimRes frameRes = new TouchAnimRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setaClass(aClass);
        frameRes.setIconFileName(iconFileName);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        return  frameRes ;
    }


    /**
     * Builds a TouchAnimRes with a buy name, a BuyMaterial and a colour icon but no new flag.
     * Falling uses it.
     */
    private TouchAnimRes initAssetsItem(Context context,String name,String iconFileName,Class aClass,String buyName,int color){
        TouchAnimRes frameRes=new TouchAnimRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setaClass(aClass);
        frameRes.setIconFileName(iconFileName);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        frameRes.setColorIcon(color);
        frameRes.setBuyMaterial(buyMaterial);
        return frameRes ;
    }


    /**
     * Combines the new flag with buy data. Mom3 to Mom5 use it.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String iconFileName, Class aClass,String buyName,int color){
        TouchAnimRes frameRes = new TouchAnimRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setaClass(aClass);
        frameRes.setIconFileName(iconFileName);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIsNewValue(true);
        frameRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        frameRes.setColorIcon(color);
        frameRes.setBuyMaterial(buyMaterial);
        return  frameRes ;
    }



    /**
     * Builds a FrameRes. framePath is stored as given, with no new flag or buy data. MovieSense,
     * Closing1 and Closing2 use it.
     */
    private FrameRes  initAssetsItem(Context context,String name,String iconFileName,String framePath){
        FrameRes frameRes = new FrameRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIconFileName(iconFileName);
        frameRes.setFramePath(framePath);
        return  frameRes ;
    }



    private FrameRes initNewAssetsItem(Context context,String name,String iconFileName,String framePath){
        FrameRes frameRes = new FrameRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIconFileName(iconFileName);
        frameRes.setFramePath(framePath);
        frameRes.setIsNewValue(true);
        return  frameRes ;
    }



    /**
     * Builds a FrameRes with buy data. Opening1 and Opening2 use it.
     */
    private FrameRes  initAssetsItem(Context context,String name,String iconFileName,String framePath,String buyName,int color){
        FrameRes frameRes = new FrameRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIconFileName(iconFileName);
        frameRes.setFramePath(framePath);
        frameRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        frameRes.setColorIcon(color);
        frameRes.setBuyMaterial(buyMaterial);
        return  frameRes ;
    }




    private FrameRes initNewAssetsItem(Context context,String name,String iconFileName,String framePath,String buyName,int color){
        FrameRes frameRes = new FrameRes() ;
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIconFileName(iconFileName);
        frameRes.setFramePath(framePath);
        frameRes.setIsNewValue(true);
        frameRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        frameRes.setColorIcon(color);
        frameRes.setBuyMaterial(buyMaterial);
        return  frameRes ;
    }

}
