/*
 * Holds the list of text fonts the text view can offer: a "Default" entry with no file, followed
 * by 40 named font files bundled as assets. A single shared instance fills the list in its private
 * constructor. Callers browse the list by position with getCount and getRes(int), find a font's
 * position with indexOf, or look one up by its exact name. Each FontRes gets the manager's context
 * at creation time.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.TManager;
import mobi.alriro.lib.resource.WBRes;

public class FontManager implements TManager {

	private Context context;

	/**
	 * The list is filled here, before setContext can run, so each FontRes receives the context
	 * value held at that moment, which is null when the instance is first built.
	 */
	private FontManager() {
		initManagerLibrary();
	}

	private static FontManager fontManager;

	/**
	 * Lazily creates the one shared instance on first call; every later call returns that same
	 * instance.
	 */
	public static FontManager getInstance() {
		if (fontManager == null) {
			fontManager = new FontManager();
		}
		return fontManager;
	}

	/**
	 * Updates only the manager's own field; FontRes items already in the list keep the context
	 * they were given when created.
	 */
	public void setContext(Context context) {
		this.context=context;
	}

	/**
	 * Order matters: positions are what callers pass to getRes(int) and get back from indexOf,
	 * with index 0 always the "Default" entry.
	 */
	List<FontRes> resList = new ArrayList<FontRes>();

	public int getCount() {
		return resList.size();
	}

	public FontRes getRes(int position) {
		return resList.get(position);
	}

	/**
	 * Returns -1 when the font is not in the list, following List.indexOf, which relies on FontRes
	 * equality.
	 */
	public int indexOf(FontRes fontRes) {
		return resList.indexOf(fontRes);
	}

	@Override
	public WBRes getRes(String colorName) {
		for(int i=0;i<resList.size();i++){
			FontRes res=resList.get(i);
			if(res.getName().equals(colorName)){
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String colorName) {
		// Reports false for every name, whatever getRes(String) would find.
		return false;
	}

	public void initManagerLibrary() {
		// "Default" has an empty font file name, unlike every other entry, which points to a file
		// under text_fonts/. Display names do not always match the file names, as with Filxgirdl
		// and Filxgirl.TTF.
		resList.add(this.initAssetItem("Default",""));
		resList.add(initAssetItem("Aleppo-Regular","text_fonts/Aleppo-Regular.ttf"));
		resList.add(initAssetItem("AnisaSans","text_fonts/Anisa Sans.ttf"));
		resList.add(initAssetItem("BriskPro","text_fonts/Brisk-Pro.otf"));
		resList.add(initAssetItem("Gilroy","text_fonts/Gilroy-ExtraBold.otf"));
		resList.add(initAssetItem("Coffee","text_fonts/I-Need-Coffee.ttf"));
		resList.add(initAssetItem("JaimeBlues","text_fonts/Jaime Blues.ttf"));
		resList.add(initAssetItem("Filxgirdl","text_fonts/Filxgirl.TTF"));
		resList.add(initAssetItem("Sail-Regular","text_fonts/Sail-Regular.otf"));
		resList.add(initAssetItem("danielbd","text_fonts/danielbd.ttf"));
		resList.add(initAssetItem("PUSAB","text_fonts/PUSAB.otf"));


		resList.add(initAssetItem("Adventure","text_fonts/Adventure.otf"));
		resList.add(initAssetItem("Alittlesunshine","text_fonts/Alittlesunshine.ttf"));
		resList.add(initAssetItem("arabic02","text_fonts/arabic02.ttf"));
		resList.add(initAssetItem("arabic03","text_fonts/arabic03.ttf"));
		resList.add(initAssetItem("Budmojiggler","text_fonts/budmojiggler.ttf"));
		resList.add(initAssetItem("ClaireHandRegular","text_fonts/ClaireHandRegular.ttf"));
		resList.add(initAssetItem("CoffeeAtMidnightDemo","text_fonts/CoffeeAtMidnightDemo.ttf"));
		resList.add(initAssetItem("daddysgirl","text_fonts/daddysgirl.ttf"));
		resList.add(initAssetItem("DutchTulipsDemo","text_fonts/DutchTulipsDemo.ttf"));
		resList.add(initAssetItem("MRFLemonberrySans","text_fonts/MRFLemonberrySans.otf"));
		resList.add(initAssetItem("MyBigHeartDemo","text_fonts/MyBigHeartDemo.ttf"));
		resList.add(initAssetItem("PineappleDemo","text_fonts/PineappleDemo.ttf"));
		resList.add(initAssetItem("Walter","text_fonts/Walter.ttf"));
		resList.add(initAssetItem("SEASRN","text_fonts/SEASRN.ttf"));
		resList.add(initAssetItem("Gotham-Book.otf","text_fonts/Gotham-Book.otf"));
		resList.add(initAssetItem("Blackout","text_fonts/Blackout.ttf"));
		resList.add(initAssetItem("GeosansLight","text_fonts/GeosansLight.ttf"));
		resList.add(initAssetItem("Intro","text_fonts/Intro.otf"));
		resList.add(initAssetItem("JennaSue","text_fonts/JennaSue.ttf"));
		resList.add(initAssetItem("Langdon","text_fonts/Langdon.otf"));
		resList.add(initAssetItem("NuptialScriptLTStd","text_fonts/NuptialScriptLTStd.otf"));
		resList.add(initAssetItem("Ostrich","text_fonts/Ostrich.ttf"));
		resList.add(initAssetItem("Bubble","text_fonts/bubble.ttf"));
		resList.add(initAssetItem("LOVERBOY","text_fonts/LOVERBOY.TTF"));
		resList.add(initAssetItem("BILLD","text_fonts/BILLD.TTF"));
		resList.add(initAssetItem("Denne_Shuffle","text_fonts/Denne_Shuffle.ttf"));
		resList.add(initAssetItem("Fonarto_XT","text_fonts/Fonarto_XT.otf"));
		resList.add(initAssetItem("MidnightConstellations","text_fonts/MidnightConstellations.ttf"));
		resList.add(initAssetItem("OhMyGodStars","text_fonts/OhMyGodStars.ttf"));
		resList.add(initAssetItem("Too_Freakin_Cute_Demo","text_fonts/Too_Freakin_Cute_Demo.ttf"));
	}

	/**
	 * Builds one asset-backed font entry that carries both its display name and its file path.
	 */
	protected FontRes initAssetItem(String name,String fontFileName) {
		FontRes item = new FontRes();
		item.setContext(context);
		item.setName(name);
		item.setFontFileName(fontFileName);
		item.setLocationType(WBRes.LocationType.ASSERT);
		return item;
	}

	/**
	 * Same as the two-argument form, but also sets the extra text height stored on the FontRes.
	 */
	protected FontRes initAssetItem(String name,String fontFileName,int textHeight) {
		FontRes item = new FontRes();
		item.setContext(context);
		item.setName(name);
		item.setFontFileName(fontFileName);
		item.setLocationType(WBRes.LocationType.ASSERT);
		item.setTextAddHeight(textHeight);
		return item;
	}



}
