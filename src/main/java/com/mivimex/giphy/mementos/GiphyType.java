package com.mivimex.giphy.mementos;

/**
 * Kinds of sticker list a GiphyAssetsManager serves.
 */
public enum GiphyType {
    /**
     * The constructor reads the download folder only for this kind.
     */
    GIPHY
}
