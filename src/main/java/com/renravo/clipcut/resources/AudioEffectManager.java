/*
 * Builds the list of sound-effect MusicRes items for one folder under audio_effects, pairing each
 * audio file with an icon and a display name by position. Loading runs once in the constructor, so
 * the list is fixed afterwards and is read only through getCount and getRes(int). Lookups by name
 * always return null or false.
 */
package com.renravo.clipcut.resources;

import android.content.Context;

import com.renravo.clipcut.type.AudioEffectsTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class AudioEffectManager implements WBManager {

    private List<MusicRes> musicResList;
    private AudioEffectsTypeEnum type;
    private Context context;
    private String[] childNmaes;

    public AudioEffectManager(Context context,String folder, String[] childNmaes, AudioEffectsTypeEnum type){
        this.context=context;
        musicResList=new ArrayList<MusicRes>();
        this.type=type;
        this.childNmaes=childNmaes;
        loadAudioEffects(folder);

    }

    /**
     * Marks the icon as an asset and records the clip's audio asset path beside the icon path.
     */
    private MusicRes initResItem(Context context,String name,String path,String musicPath){
        MusicRes musicRes=new MusicRes();
        musicRes.setContext(context);
        musicRes.setName(name);
        musicRes.setIconType(WBRes.LocationType.ASSERT);
        musicRes.setMusicAssetsPath(musicPath);
        musicRes.setIconFileName(path);
        return musicRes;
    }

    private void loadAudioEffects(String path){
        try {
            String [] resList=context.getAssets().list("audio_effects/"+path+"/icon");
            String [] musicList=context.getAssets().list("audio_effects/"+path+"/audio");
            if (resList == null || musicList == null) {
                return;
            }
            for(int i=0;i<musicList.length; i++){
                // When there are fewer icons than audio files, the extra files reuse the last
                // icon; for example, 3 icons and 5 clips give clips 3 and 4 the third icon. At
                // least one icon must exist.
                String resName=resList.length-1>=i?resList[i]:resList[resList.length-1];
                // childNmaes must hold at least as many names as there are audio files, in the
                // same order as the audio listing.
                String name=childNmaes[i];
                musicResList.add(
                        initResItem(context,name,"audio_effects/"+path+"/icon"+"/"+resName,"audio_effects/"+path+"/audio/"+musicList[i])
                );
            }

        } catch (IOException e) {
            // On an I/O failure the items added so far are kept and the rest are skipped.
            e.printStackTrace();
        }
    }
    @Override
    public int getCount() {
        return musicResList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return musicResList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }
    public AudioEffectsTypeEnum getType() {
        return type;
    }


}
