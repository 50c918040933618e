/*
 * Builds a single fixed, ordered catalogue of background resources on first request and serves it
 * through the WBManager interface, by position or by name. The private constructor fills resList
 * through the initAssetItem overloads, which choose the resource class from their arguments: a
 * blur entry, plain colors, tiled asset images, and two- or three-stop shader gradients. getCount
 * and getRes(int) let a caller walk the catalogue in the order it was filled. Every entry shares
 * the Context passed to the first getInstance call.
 */
package com.renravo.clipcut.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgImageManager implements WBManager {

	/**
	 * Order matters: the positions used by getRes(int) and returned by indexOf follow the order of
	 * the adds in the constructor.
	 */
	private List<WBRes> resList = new ArrayList<WBRes>();

	private static BgImageManager bgImageManager;

	/**
	 * Creates the instance lazily on the first call. That call's context is kept for good, and the
	 * context passed to any later call is ignored.
	 */
	public static BgImageManager getInstance(Context context){
		if(bgImageManager == null) bgImageManager = new BgImageManager(context);
		return bgImageManager;
	}

    private Context context;
	private BgImageManager(Context context){
        this.context = context;

        // The blur entry comes first, then white and black plain colors, so these three hold
        // positions 0 to 2.
        resList.add(initAssetItem("bg_blur","bg_icon/img_bg_blur.png"));
        resList.add(initAssetItem("bg_1",Color.parseColor("#FFFFFF")));
        resList.add(initAssetItem("bg_3",Color.parseColor("#000000")));
        // TILE entries take the BgTileImageRes branch of initAssetItem, and one asset path serves
        // as both icon and image.
        resList.add(initAssetItem("bg_48","bg/bg_1.webp","bg/bg_1.webp", BgResType.TILE));
        // Several entries share the name "bg_48", and two share "bg_25". getRes(String) returns
        // only the first of each, so use getRes(int) or indexOf to tell them apart.
        resList.add(initAssetItem("bg_48","bg/bg_2.webp","bg/bg_2.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_48","bg/bg_3.webp","bg/bg_3.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_48","bg/bg_4.webp","bg/bg_4.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_48","bg/bg_5.webp","bg/bg_5.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_48","bg/bg_6.webp","bg/bg_6.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_25","bg/bg_7.webp","bg/bg_7.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_v_15","bg/bg15.webp","bg/bg15.webp",BgResType.TILE));
        resList.add(initAssetItem("bg_18", "bg/03.webp", "bg/03.webp", BgResType.TILE));

        resList.add(initAssetItem("bg_48", "bg/spring_01.jpg", "bg/spring_01.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_49", "bg/spring_02.jpg", "bg/spring_02.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_50", "bg/spring_03.jpg", "bg/spring_03.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_51", "bg/spring_04.jpg", "bg/spring_04.jpg", BgResType.TILE));

        resList.add(initAssetItem("bg_47", "bg/n6.webp", "bg/n6.webp", BgResType.TILE));

        resList.add(initAssetItem("bg_54", "bg/valentine01.webp", "bg/valentine01.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_55", "bg/valentine02.webp", "bg/valentine02.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_56", "bg/valentine03.webp", "bg/valentine03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_57", "bg/valentine04.webp", "bg/valentine04.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_58", "bg/valentine05.webp", "bg/valentine05.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_59", "bg/valentine06.webp", "bg/valentine06.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_60", "bg/valentine07.webp", "bg/valentine07.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_61", "bg/valentine08.webp", "bg/valentine08.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_62", "bg/valentine09.webp", "bg/valentine09.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_63", "bg/valentine10.webp", "bg/valentine10.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_64", "bg/valentine11.webp", "bg/valentine11.webp", BgResType.TILE));

        resList.add(initAssetItem("bg_19", "bg/img_easter_bg_03.webp", "bg/img_easter_bg_03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_20", "bg/04.webp", "bg/04.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_21", "bg/06.webp", "bg/06.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_22", "bg/05.webp", "bg/05.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_23", "bg/10.webp", "bg/10.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_25", "bg/08.webp", "bg/08.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_26", "bg/07.webp", "bg/07.webp", BgResType.TILE));

		// Two-color gradients. The overload with three color arguments, used by the entries that
		// follow, also sets a center color.
		resList.add(initAssetItem("bg_13", Color.parseColor("#ffdde1"), Color.parseColor("#ee9ca7")));
		resList.add(initAssetItem("bg_14", Color.parseColor("#E2B0FF"), Color.parseColor("#9F44D3")));
		resList.add(initAssetItem("bg_15", Color.parseColor("#2980B9"), Color.parseColor("#6DD5FA"),Color.parseColor("#FFFFFF")));
		resList.add(initAssetItem("bg_16", Color.parseColor("#40E0D0"), Color.parseColor("#FF8C00"),Color.parseColor("#FF0080")));
		resList.add(initAssetItem("bg_17", Color.parseColor("#03001a"), Color.parseColor("#ec38bc"),Color.parseColor("#fdeff9")));
	}
    /**
     * Builds a gallery item with only the context and an asset icon set. It has no name and no
     * image.
     */
    private BgGalleryImageRes initAssetGalleryItem(String name, String iconFileName){
        BgGalleryImageRes res = new BgGalleryImageRes();
        res.setContext(context);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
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
	public boolean isRes(String name) {
		// Returns false for every name, whatever resList holds.
		return false;
	}

    /**
     * Matches by list equality and returns -1 when the resource is not in the catalogue.
     */
    public int indexOf(BgImageRes bgImageRes){
        return resList.indexOf(bgImageRes);
    }
	@Override
	public WBRes getRes(String name) {
		// Linear scan that returns the first entry whose name compares equal, or null when none
		// does.
		for (int i = 0; i < resList.size(); i++) {
			WBRes res = resList.get(i);
			if (res.getName().compareTo(name) == 0) return res;
		}
		return null;
	}



	/**
	 * Any type other than IMAGE, including COLOR or BLUR, yields a BgTileImageRes. Icon and image
	 * both load from assets, and the item is marked circular.
	 */
	protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType resType){
	    BgImageRes res;
	    if(resType == BgResType.IMAGE) {
            res = new BgImageRes();
        }else{
	        res = new BgTileImageRes();
        }
        res.setContext(context);
        res.setName(name);
		res.setIconFileName(iconFileName);
		res.setIconType(WBRes.LocationType.ASSERT);
        res.setBgType(resType);
		res.setImageFileName(imageFileName);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setCircle(true);
		return res;
	}
	/**
	 * The blur entry carries only an asset icon. No image file or background type is set here.
	 */
	protected BlurBackgroundRes initAssetItem(String name, String iconFileName){
		BlurBackgroundRes res = new BlurBackgroundRes();
		res.setContext(context);
		res.setName(name);
		res.setIconFileName(iconFileName);
		res.setIconType(WBRes.LocationType.ASSERT);
		return res;
	}

	/**
	 * Plain color entry that stores the color and is tagged COLOR. No icon file is set.
	 */
	protected BgImageRes initAssetItem(String name, int color){
		BgColorImageRes res = new BgColorImageRes();
		res.setContext(context);
		res.setName(name);
		res.setColor(color);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setBgType(BgResType.COLOR);
		return res;
	}

	/**
	 * Three-stop gradient, built as the player library's shader resource with its start, center
	 * and end colors.
	 */
	protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, int startColor,int centerColor, int endColor){
		mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes res = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
		res.setContext(context);
		res.setName(name);
		res.setStartColor(startColor);
		res.setCenterColor(centerColor);
		res.setEndColor(endColor);
		res.setImageType(WBRes.LocationType.ASSERT);
		return res;
	}
	/**
	 * Two-stop variant, so the center color keeps its default value.
	 */
	protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, int startColor, int endColor){
		mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes res = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
		res.setContext(context);
		res.setName(name);
		res.setStartColor(startColor);
		res.setEndColor(endColor);
		res.setImageType(WBRes.LocationType.ASSERT);
		return res;
	}


}
