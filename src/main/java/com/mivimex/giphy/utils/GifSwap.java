package com.mivimex.giphy.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;

/**
 * Hands a freshly downloaded sticker from the search list to GiphyAssetsManager.addRes.
 */
public class GifSwap {
    /**
     * Nothing here clears it; it keeps the last sticker until replaced.
     */
    public static List<GifStickerRes> resList;
}
