/*
 * One static, initially empty, mutable list of MusicRes shared by every caller in the process.
 */
package com.mivimex.onlinemusic.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class OnlineMusicSwap {
    public static List<MusicRes> resList = new ArrayList<>();
}
