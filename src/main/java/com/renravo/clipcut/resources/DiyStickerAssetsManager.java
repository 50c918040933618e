/*
 * Lists the stickers a user has made, stored as files under the app's cache folder on external
 * storage, newest first, for a WBManager picker. Constructing it with the DIY type scans the
 * folder, deletes empty files, and turns the rest into cache-located ImgStickerRes entries whose
 * add time comes from the file name. addRes puts a new sticker from StickerHolder at the top, and
 * removeRes deletes a sticker's file and its list entry together.
 */
package com.renravo.clipcut.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renravo.clipcut.type.StickerTypeEnum;
import com.renravo.clipcut.utils.StickerHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class DiyStickerAssetsManager implements WBManager {

    private Context mContext;

    /**
     * Stays null when the constructor gets a null type, so the list methods need a non-null type.
     */
    private List<ImgStickerRes> resList;

    public DiyStickerAssetsManager(Context context, StickerTypeEnum stickerTypeEnu){
        this.mContext =context;
        if(stickerTypeEnu ==null){
            return;
        }
        resList = new ArrayList<>();
        // Only DIY fills the list. Any other type leaves it empty.
        switch (stickerTypeEnu){
            case DIY:
                initListFromNative();
                break;
        }


    }

    private void initListFromNative() {
        String diyFilePath = Environment.getExternalStorageDirectory().getPath()+ "/" + AppContextHolder.cachePath + "/diySticker";// 图片的保存路径


        File f = new File(diyFilePath);
        // A missing folder, or a path that is not a directory, leaves the list empty.
        if (f.isDirectory()) {
            File[] temps = f.listFiles();
            if (temps == null) {
                return;
            }
            // Display width for each sticker is half the screen density, rounded. For example,
            // density 3.0 gives 1.5, which rounds to 2.
            int width = Math.round(DisplayUtil.getDensity(mContext) * 0.5F);
            for (int i = 0; i < temps.length; i++) {
                File temp = temps[i];
                if (temp == null) {
                    continue;
                }
                // Zero-length files are deleted from disk and never listed.
                if (temp.length() == 0) {
                    temp.delete();
                } else {
                    String filepath = temp.getAbsolutePath();
                    String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                    long time = 0;
                    try {

                        // Reads the text between the first "_" and the first "." as a number. For
                        // example, "s_123.png" gives 123.
                        String longString = filename.substring(filename.indexOf("_") + 1, filename.indexOf("."));
                        time = Long.valueOf(longString);

                    }catch (Exception e){
                        // If there is no such text, or it is not a number, the current time is
                        // used, which places such files among the newest.
                        time = System.currentTimeMillis();
                    }

                    ImgStickerRes outRes = new ImgStickerRes();
                    outRes.setContext(mContext);
                    outRes.setName(filename);
                    outRes.setImageType(WBRes.LocationType.CACHE);
                    outRes.setIconType(WBRes.LocationType.CACHE);
                    outRes.setImageFileName(filepath);
                    outRes.setIconFileName(filepath);
                    outRes.setGroupName("diySticker");
                    outRes.setShowWidth(width);
                    outRes.setAddTime(time);
                    resList.add(outRes);
                }
            }


            // Sorting matters only with two or more entries. A failed sort is logged, and the scan
            // order is kept.
            if(resList.size()>1){
                SortComparator comparator=new SortComparator();
                try {
                    Collections.sort(resList, comparator);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


        Log.i("DiyStickerAssetsManager","initData: "+resList.size());
    }

    /**
     * Inserts at index 0, so a newly added sticker appears first, matching the newest-first order.
     * Does nothing if the holder is null or empty.
     */
    public void addRes(){
        if(StickerHolder.stickers!=null&&StickerHolder.stickers.size()>0){
            ImgStickerRes outRes = StickerHolder.stickers.get(0);
            if(outRes!=null){
                resList.add(0,outRes);
            }
        }
    }

    @Override
    public int getCount() {
        Log.i("DiyStickerAssetsManager","getCount: "+resList.size());
        return resList.size();
    }


    @Override
    public WBRes getRes(int position) {
        return resList.get(position);
    }

    public void removeRes(int position) {
        // Positions at or beyond the list size are ignored.
        if(position<resList.size()) {
            ImgStickerRes outRes = resList.get(position);
            File file = new File(outRes.getImageFileName());
            if (file.exists()){
                file.delete();
            }
            // The media scanner broadcast for the file's URI lets the system media index notice
            // the deletion.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            mContext.sendBroadcast(mediaScanIntent);
            // Removing the entry shifts every later position down by one.
            resList.remove(position);
        }
    }

    @Override
    public WBRes getRes(String name) {
        // Returns the first entry whose name, the file name, matches exactly, or null when none
        // does.
        for(int i=0;i<resList.size();i++){
            WBRes get = resList.get(i);
            if(get.getName().compareTo(name)==0){
                return get;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
    /**
     * Orders by addTime, descending: the first argument sorts earlier when its time is larger.
     */
    private class SortComparator implements Comparator<ImgStickerRes> {
        @Override
        public int compare(ImgStickerRes rhs, ImgStickerRes lhs) {
            long date1 = rhs.getAddTime();
            long date2 = lhs.getAddTime();
            // newest stickers first
            if (date1 > date2) {
                return -1;
            }else if(date1<date2){
                return 1;
            }
            return 0;
        }
    }
}
