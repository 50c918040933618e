/*
 * Holds one static, mutable list of image sticker resources shared process-wide.
 */
package com.renravo.clipcut.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

public class StickerHolder {

    public static
    List<ImgStickerRes> stickers  = new ArrayList<>();
}
