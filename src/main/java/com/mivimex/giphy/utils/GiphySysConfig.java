package com.mivimex.giphy.utils;

/**
 * Settings of the GIPHY module that the application fills in at start.
 */
public class GiphySysConfig {
    /**
     * Static, so one value serves the whole process.
     */
    public static boolean isArabic = false;
}
