package com.mivimex.giphy.utils;

/**
 * The GIPHY API key that the application sets at start.
 */
public class GiphyUrlKey {
    /**
     * Null until set, and search URLs then carry the text "null".
     */
    public static String key;
}
