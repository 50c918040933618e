/*
 * Builds the list of sticker resources for one sticker category, once, in the constructor, by
 * reading the app's asset folders and wrapping each file in a resource object. The constructor
 * chooses a loader from the category. Image categories list every file in one folder. Animated
 * categories pair files from an icon folder and an animation folder by their position. Each loader
 * picks a display width from the screen width and passes the paths to one of two initResItem
 * overloads. Callers then read the list through the WBManager methods by index only, because
 * lookups by name find nothing.
 */
package com.renravo.clipcut.resources;

import android.content.Context;

import com.renravo.clipcut.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VideoStickerManager implements WBManager {

  /**
   * Used for asset access and screen width, and handed to every resource built here.
   */
  private Context context;
  /**
   * Filled only during construction and read by getCount and getRes(int).
   */
  private List<VideoStickerRes> stickerResList;
  private StickerTypeEnum type;

  /**
   * Any category that matches no branch below leaves the list empty, so getCount returns 0.
   */
  public VideoStickerManager(Context context, StickerTypeEnum typeEnum) {
    this.context = context;
    stickerResList = new ArrayList<>();
    this.type = typeEnum;

    if (type == StickerTypeEnum.SYMBOL) {
      loadGifSticker("symbol", "gif_symbol");
    } else if (type == StickerTypeEnum.FONT) {
      loadGifSticker("font", "gif_font");
    } else if (type == StickerTypeEnum.EMOJI) {
      loadImageSticker("emoji");
    } else if (type == StickerTypeEnum.EMOJI_GIF) {
      loadGifSticker("emoji_gif", "gif_emoji");
    } else if (type == StickerTypeEnum.GMOJI_GIF) {
      loadGifSticker("gmoji_gif", "gif_gmoji");
    } else if (type == StickerTypeEnum.LIGHT_GIF) {
      // These categories show stickers at a third of the screen width instead of the default
      // sixth, e.g. 360 px rather than 180 px on a 1080 px wide screen.
      loadGifSticker("light_gif", "gif_light", Math.round(DisplayUtil.getScreenWidth(context) / 3.0F));
    } else if (type == StickerTypeEnum.THUG_LIFE_GIF) {
      loadGifSticker("thug_life_gif", "gif_thug_life", Math.round(DisplayUtil.getScreenWidth(context) / 3.0F));
    } else if (type == StickerTypeEnum.FIRE) {
      loadImageSticker("fire", Math.round(DisplayUtil.getScreenWidth(context) / 3.0F));
    } else if (type == StickerTypeEnum.CMOJI_GIF) {
      loadGifSticker("cmoji_gif", "gif_cmoji");
    } else if (type == StickerTypeEnum.LOVEDAY_GIF) {
      loadGifSticker("loveday_gif", "gif_loveday");
    } else if (type == StickerTypeEnum.LOVEDDY_1) {
      loadImageSticker("loveday_1");
    } else if (type == StickerTypeEnum.PMOJI) {
      loadImageSticker("pmoji");
    } else if (type == StickerTypeEnum.QMOJI_GIF) {
      loadGifSticker("qmoji_gif", "gif_qmoji");
    } else if (type == StickerTypeEnum.RAINBOW) {
      loadImageSticker("rainbow");
    } else if (type == StickerTypeEnum.SOCIAL_ICON) {
      loadImageSticker("social_icon");
    } else if (type == StickerTypeEnum.TRAVEL) {
      loadImageSticker("travel");
    } else if (type == StickerTypeEnum.NY_1) {
      loadImageSticker("ny_1");
    } else if (type == StickerTypeEnum.NY_2) {
      loadImageSticker("ny_2");
    } else if (type == StickerTypeEnum.NY_3) {
      loadImageSticker("ny_3");
    } else if (type == StickerTypeEnum.PIGYEAR_1) {
      loadImageSticker("bigyear_1");
    } else if (type == StickerTypeEnum.PIGYEAR_2) {
      loadImageSticker("bigyear_2");
    } else if (type == StickerTypeEnum.VALENTINE_1) {
      loadImageSticker("valentine_1");
    } else if (type == StickerTypeEnum.VALENTINE_2) {
      loadImageSticker("valentine_2");
    } else if (type == StickerTypeEnum.SPRING) {
      loadImageSticker("spring");
    } else if (type == StickerTypeEnum.EASTER) {
      loadImageSticker("easter");
    } else if (type == StickerTypeEnum.GIF_EASTER) {
      loadGifSticker("easter_gif", "gif_easter");
    } else if (type == StickerTypeEnum.BEACH) {
      loadImageSticker("beach");
    } else if (type == StickerTypeEnum.CARTOON) {
      loadImageSticker("cartoon");
    } else if (type == StickerTypeEnum.MOTHERSDAY_1) {
      loadImageSticker("mothersday");
    } else if (type == StickerTypeEnum.MOTHERSDAY_2) {
      loadImageSticker("mothersday_1");
    } else if (type == StickerTypeEnum.MOTHERSDAY_3) {
      loadImageSticker("mothersday_2");
    } else if (type == StickerTypeEnum.SAND) {
      loadImageSticker("sand");
    } else if (type == StickerTypeEnum.FRUITS) {
      loadGifSticker("fruits_gif", "gif_fruits");
    } else if (type == StickerTypeEnum.WHITE) {
      loadGifSticker("white_gif", "gif_white");
    } else if (type == StickerTypeEnum.HALLOWEEN_2019) {
      loadImageSticker("halloween_2019");
    } else if (type == StickerTypeEnum.HALLOWEEN_01) {
      loadImageSticker("halloween_01");
    } else if (type == StickerTypeEnum.HALLOWEEN_02) {
      loadImageSticker("halloween_02");
    } else if (type == StickerTypeEnum.CHRISTMAS) {
        loadImageSticker("xmas_1");
    } else if (type == StickerTypeEnum.CHRISTMAS_1) {
        loadImageSticker("xmas_2");
    } else if (type == StickerTypeEnum.CHRISTMAS_2) {
        loadImageSticker("xmas_3");
    } else if (type == StickerTypeEnum.CHRISTMAS_3) {
        loadImageSticker("xmas_4");
    } else if (type == StickerTypeEnum.CHRISTMAS_4) {
        loadImageSticker("xmas_5");
    } else if (type == StickerTypeEnum.IWD) {
        loadImageSticker("iwd");
    } else if (type == StickerTypeEnum.CHRISTMAS_GIF) {
        loadGifSticker("christmas_gif", "gif_christmas");
    } else if (type == StickerTypeEnum.EASTER_01) {
        loadImageSticker("easter01");
    } else if (type == StickerTypeEnum.EASTER_02) {
        loadImageSticker("easter02");
    } else if (type == StickerTypeEnum.EASTER_03) {
        // Reads the same asset folders under the same names as GIF_EASTER, so both categories
        // yield identical resource sets.
        loadGifSticker("easter_gif", "gif_easter");
    } else if (type == StickerTypeEnum.EASTER_04) {
        loadImageSticker("easter");
    } else if (type == StickerTypeEnum.EASTER_05) {
        loadImageSticker("spring");
    } else if (type == StickerTypeEnum.STICKER_01) {
        loadImageSticker("sticker01");
    } else if (type == StickerTypeEnum.SPRING_05) {
        loadImageSticker("spring05");
    } 
  }

  /**
   * Picks the animated resource type by checking whether the path contains "webp" anywhere, folder
   * names included. For example, "stickers/gif_x/gif/a.webp" becomes a WebpStickerRes and
   * "stickers/gif_x/gif/a.gif" becomes a GifStickerRes. Both types also get a separate icon file
   * for the thumbnail.
   */
  private VideoStickerRes initResItem(Context context, String groupName, String name, String iconFileName, String webpPath, int showWidth) {
    if (webpPath.contains("webp")) {
      WebpStickerRes webpRes = new WebpStickerRes();
      webpRes.setContext(context);
      webpRes.setName(name);
      webpRes.setGroupName(groupName);
      webpRes.setWebpPath(webpPath);
      webpRes.setIconType(WBRes.LocationType.ASSERT);
      webpRes.setIconFileName(iconFileName);
      webpRes.setShowWidth(showWidth);
      return webpRes;
    } else {
      GifStickerRes imgRes = new GifStickerRes();
      imgRes.setContext(context);
      imgRes.setName(name);
      imgRes.setGroupName(groupName);
      imgRes.setGifPath(webpPath);
      imgRes.setIconType(WBRes.LocationType.ASSERT);
      imgRes.setIconFileName(iconFileName);
      imgRes.setShowWidth(showWidth);
      return imgRes;
    }
  }

  /**
   * A still image needs no separate icon, so the one asset path is stored as the image file.
   */
  private VideoStickerRes initResItem(Context context, String groupName, String name, String imageFileName, int showWidth) {
    ImgStickerRes imgRes = new ImgStickerRes();
    imgRes.setContext(context);
    imgRes.setName(name);
    imgRes.setImageType(WBRes.LocationType.ASSERT);
    imgRes.setImageFileName(imageFileName);
    imgRes.setGroupName(groupName);
    imgRes.setShowWidth(showWidth);
    return imgRes;
  }

  /**
   * The default width is a sixth of the screen, rounded, e.g. 1080 / 6 = 180 px.
   */
  private void loadGifSticker(String resName, String groupName) {
    int showWidth = Math.round(DisplayUtil.getScreenWidth(context) / 6.0F);
    loadGifSticker(resName, groupName, showWidth);
  }

  /**
   * The icon and animation files are matched by index in the order the two asset listings return
   * them. The icon folder must therefore hold at least as many entries as the animation folder, or
   * iconList[i] throws. Names come from a running counter, so resName "fire" yields fire_0, fire_1
   * and so on, and every resource is placed in group "gif_fire". On an IOException the trace is
   * printed and whatever was already added stays in the list.
   */
  private void loadGifSticker(String resName, String groupName, int showWidth) {
    try {
      String[] iconList = context.getAssets().list("stickers/" + groupName + "/icon");
      String[] gifList = context.getAssets().list("stickers/" + groupName + "/gif");
      int index = 0;
      for (int i =0; i < gifList.length; i++) {
        String iconName = iconList[i];
        String gifName = gifList[i];
        VideoStickerRes videoStickerRes = initResItem(context, "gif_" +resName, resName + "_" + index, "stickers/" + groupName + "/icon/" + iconName
            , "stickers/" + groupName + "/gif/" + gifName, showWidth);
        stickerResList.add(videoStickerRes);

        index++;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Each file in "stickers/<resName>" becomes one resource, named after its file. For example,
   * "a.png" in "travel" gives the name "travel_a.png" and the path "stickers/travel/a.png". Unlike
   * the animated loader, the group is resName with no prefix.
   */
  private void loadImageSticker(String resName, int showWidth) {
    try {
      String[] imageList = context.getAssets().list("stickers/" + resName);
      for (String imageName : imageList) {
        VideoStickerRes videoStickerRes = initResItem(context, resName, resName + "_" + imageName, "stickers/" + resName + "/" + imageName, showWidth);
        stickerResList.add(videoStickerRes);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void loadImageSticker(String resName) {
    int showWidth = Math.round(DisplayUtil.getScreenWidth(context) / 6.0F);
    loadImageSticker(resName, showWidth);
  }

  @Override
  public int getCount() {
    return stickerResList.size();
  }

  @Override
  public boolean isRes(String name) {
    return false;
  }

  /**
   * Index follows the order of loading; an index outside 0..getCount()-1 makes List.get throw
   * IndexOutOfBoundsException.
   */
  @Override
  public WBRes getRes(int index) {
    return stickerResList.get(index);
  }

  /**
   * Always returns null, so resources can only be reached by index.
   */
  @Override
  public WBRes getRes(String name) {
    return null;
  }

  public StickerTypeEnum getType() {
    return type;
  }
}
