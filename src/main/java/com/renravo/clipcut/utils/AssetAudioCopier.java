package com.renravo.clipcut.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class AssetAudioCopier {

    // Copies every bundled audio effect into the files dir; files are replaced when the stored copy version is not 4.
    public static void copyAudioEffects(Context context){
        try {
            boolean force = false;
            if (PreferenceUtil.getInt(context, "TAG", "audio_effect_change_key")!=4){
                force = true;
            }
            String path = "audio_effects";
            String[] assetFiles = context.getAssets().list(path);
            for (int i=0;i<assetFiles.length;i++){
                String [] audios = context.getAssets().list(path+ File.separator+assetFiles[i]+File.separator+"audio");
                for (int j=0;j<audios.length;j++){
                    String fileName = path+ File.separator+assetFiles[i]+File.separator+"audio"+File.separator+audios[j];
                    copyAssetFile(context,fileName,force);
                }
            }
            if (force){
                // Saved only after every file was handed over; an IOException while listing skips
                // this, so the next run forces again.
                PreferenceUtil.putInt(context, "TAG", "audio_effect_change_key",4);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the destination path, or an empty string when anything fails, since every exception
     * is caught here; for example audio_effects/a/audio/b maps to
     * <filesDir>/audio_effects/a/audio/b.
     */
    public static String copyAssetFile(Context context, String assetFileName, boolean isNeedReplace) {
        try {
            String cachePath=context.getFilesDir().getPath()+File.separator+assetFileName;
            InputStream is = context.getAssets().open(assetFileName);
            File f = new File(cachePath);
            // An existing file is kept and its path returned unless replacement is asked for;
            // otherwise it is deleted and rewritten.
            if (f.exists()) {
                if (!isNeedReplace) {
                    return cachePath;
                }
                f.delete();
            }else {
                // Parent directories are made first because the relative asset path can be several
                // levels deep.
                File file = new File(f.getParent());
                if (!file.exists()) {
                    file.mkdirs();
                }
                f.createNewFile();
            }
            Log.e("TAG","1 outPath 1="+cachePath);
            FileOutputStream fos = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
            return cachePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
