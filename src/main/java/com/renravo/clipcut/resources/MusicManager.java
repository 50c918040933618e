/*
 * Holds a fixed, ordered list of 17 music tracks and serves it by position through WBManager, or
 * as the whole list. Each MusicRes records a display name, an asset path under music/, a local
 * file path built from ClipHomeActivity.dir, a total time value and a fixed author string.
 * getInstance builds the single instance lazily and needs no context.
 */
package com.renravo.clipcut.resources;

import com.renravo.clipcut.activity.ClipHomeActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {
    private static MusicManager manager ;
    /**
     * Typed as MusicRes rather than WBRes, so getResList can return the concrete type while getRes
     * returns each entry as a WBRes.
     */
    private List<MusicRes> resList = new ArrayList<>();


    /**
     * ClipHomeActivity.dir is read here only once, so the stored file paths keep the value it had
     * at the first getInstance call.
     */
    private MusicManager(){


        // The file path is dir plus the file name with no separator added. For example, Lucky day
        // gets dir followed directly by Lucky_Day.mp3, so dir needs a trailing separator for the
        // path to point inside it. The last argument is passed to setMusicTotalTime unchanged.
        resList.add(initItem("Lucky day","music/Lucky_Day.mp3", ClipHomeActivity.dir+"Lucky_Day.mp3",30000));
        resList.add(initItem("On my way home ","music/On_My_Way_Home.mp3", ClipHomeActivity.dir+"On_My_Way_Home.mp3",30000));
        resList.add(initItem("The only girl","music/The_Only_Girl.mp3", ClipHomeActivity.dir+"The_Only_Girl.mp3",28000));
        resList.add(initItem("Bike rides","music/bike_rides.mp3", ClipHomeActivity.dir+"bike_rides.mp3",31000));
        resList.add(initItem("Floaters","music/floaters.mp3", ClipHomeActivity.dir+"floaters.mp3",31000));

        resList.add(initItem("Highway wildflowers","music/highway_wildflowers.mp3", ClipHomeActivity.dir+"highway_wildflowers.mp3",32000));
        resList.add(initItem("Shake","music/shake.mp3", ClipHomeActivity.dir+"shake.mp3",46000));
        resList.add(initItem("Popular music","music/popular_music.mp3", ClipHomeActivity.dir+"popular_music.mp3",32000));
        resList.add(initItem("Travel","music/theme_travel_music.aac", ClipHomeActivity.dir+"theme_travel_music.aac",57000));
        resList.add(initItem("Youth","music/theme_youth_music.aac", ClipHomeActivity.dir+"theme_youth_music.aac",43000));


        resList.add(initItem("Thuglife 1","music/track1.mp3", ClipHomeActivity.dir+"track1.mp3",11000));
        resList.add(initItem("Thuglife 2","music/track2.mp3", ClipHomeActivity.dir+"track2.mp3",10000));

        resList.add(initItem("All My Shuffling","music/All_My_Shuffling.mp3", ClipHomeActivity.dir+"All_My_Shuffling.mp3",35000));
        resList.add(initItem("Bumper Tag","music/Bumper_Tag.mp3", ClipHomeActivity.dir+"Bumper_Tag.mp3",35000));
        resList.add(initItem("Rag Time Time","music/Rag_Time_Time.mp3", ClipHomeActivity.dir+"Rag_Time_Time.mp3",25000));
        resList.add(initItem("Sandbox","music/Sandbox.mp3", ClipHomeActivity.dir+"Sandbox.mp3",30000));
        resList.add(initItem("Sunflower","music/Sunflower.mp3", ClipHomeActivity.dir+"Sunflower.mp3",35000));




    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static MusicManager getInstance(){
        if(manager == null){
            manager = new MusicManager() ;
        }
        return manager ;
    }

    /**
     * Name and paths are stored as given, and every track gets the same fixed author string.
     */
    private MusicRes initItem(String name, String assertPath, String filePath, int time){
        MusicRes musicRes = new MusicRes() ;
        musicRes.setMusicName(name);
        musicRes.setMusicAssetsPath(assertPath);
        musicRes.setMusicNativePath(filePath);
        musicRes.setMusicTotalTime(time);
        musicRes.setMusicAuthor("From Youtube");
        return  musicRes ;
    }






    @Override
    public int getCount() {
        return resList.size()  ;
    }

    @Override
    public WBRes getRes(int i) {
        // Valid indices are 0 to 16. For example, getRes(0) is Lucky day and getRes(16) is
        // Sunflower.
        return resList.get(i);
    }


    /**
     * Returns the internal list itself, so changes made through it also change what getCount and
     * getRes report.
     */
    public List<MusicRes> getResList(){
        return  resList ;
    }


    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }


}
