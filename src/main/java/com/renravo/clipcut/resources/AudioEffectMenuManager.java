/*
 * Process-wide catalogue of the five sound-effect groups (variety, transitions, animal, game,
 * fart), each an AudioEffectGroupRes wrapping its own AudioEffectManager. The first getInstance
 * call builds every group, which lists the assets of all five folders at once. The Context from
 * that first call is kept for later string lookups. getChildNames supplies the per-clip display
 * names that AudioEffectManager pairs with each folder's audio files by position.
 */
package com.renravo.clipcut.resources;

import android.content.Context;
import android.util.Log;

import com.renravo.clipcut.type.AudioEffectsTypeEnum;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class AudioEffectMenuManager implements WBManager {
    private Context context;
    private List<AudioEffectGroupRes> audioEffectsResList;

    private static AudioEffectMenuManager audioEffectsManager;
    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static AudioEffectMenuManager getInstance(Context context){
        if(audioEffectsManager==null){
            audioEffectsManager=new AudioEffectMenuManager(context);
        }
        return audioEffectsManager;
    }
    private AudioEffectMenuManager(Context context){
        this.context=context;
        audioEffectsResList=new ArrayList<AudioEffectGroupRes>();

        // The order of these calls sets the menu order, since getRes(i) returns entries by
        // insertion index; the path argument is the folder name under audio_effects.
        audioEffectsResList.add(initResItem(context,getString(R.string.variety),"variety",AudioEffectsTypeEnum.VARIETY));
        audioEffectsResList.add(initResItem(context,getString(R.string.transitions),"transitions",AudioEffectsTypeEnum.TRANSITIONS));
        audioEffectsResList.add(initResItem(context,getString(R.string.animal),"animal",AudioEffectsTypeEnum.ANIMAL));
        audioEffectsResList.add(initResItem(context,getString(R.string.game),"game",AudioEffectsTypeEnum.GAME));
        audioEffectsResList.add(initResItem(context,getString(R.string.fart),"fart",AudioEffectsTypeEnum.FART));
    }
    private String getString(int res){
        return context.getResources().getString(res);
    }
    private AudioEffectGroupRes initResItem(Context context,String name,String path,AudioEffectsTypeEnum type){
        AudioEffectGroupRes audioEffectgroupRes=new AudioEffectGroupRes();
        audioEffectgroupRes.setContext(context);
        audioEffectgroupRes.setName(name);
        audioEffectgroupRes.setStickerManager(new AudioEffectManager(context,path,getChildNames(type),type));
        Log.e("tAG"," initResItem="+name);
        return audioEffectgroupRes;
    }

    /**
     * Names come back in the order the clips are matched. VARIETY yields ten names; TRANSITIONS,
     * ANIMAL and GAME yield eight each; FART yields eight numeric labels, "01" to "08", that need
     * no resources. Any other type gets an empty array. Each call resolves the strings again
     * through the stored context.
     */
    public  String[] getChildNames(AudioEffectsTypeEnum type){
        if(type==AudioEffectsTypeEnum.VARIETY){
            return new String[]{getString(R.string.a_oh),getString(R.string.bleep),getString(R.string.variety_error),getString(R.string.slap),getString(R.string.triangle),getString(R.string.evil_laugh),getString(R.string.brainstorm),getString(R.string.wheaooo),getString(R.string.crow),getString(R.string.applause)};
        }else if(type==AudioEffectsTypeEnum.TRANSITIONS){
            return new String[]{getString(R.string.sword),getString(R.string.whirlwind),getString(R.string.wind),getString(R.string.transitions_speed),getString(R.string.motorcycle),getString(R.string.slow),getString(R.string.shining),getString(R.string.piano)};
        }else if(type==AudioEffectsTypeEnum.ANIMAL){
            return new String[]{getString(R.string.dog),getString(R.string.meow),getString(R.string.frog),getString(R.string.pig),getString(R.string.monkey),getString(R.string.lion),getString(R.string.chicken),getString(R.string.sheep)};
        }else if(type==AudioEffectsTypeEnum.GAME){
            return new String[]{getString(R.string.money),getString(R.string.boing),getString(R.string.pop_up),getString(R.string.fight),getString(R.string.jump),getString(R.string.ko),getString(R.string.ko3),getString(R.string.ready_go)};
        }else if(type==AudioEffectsTypeEnum.FART){
            return new String[]{"01","02","03","04","05","06","07","08"};
        }else {
            return new String[0];
        }
    }

    @Override
    public int getCount() {
        return audioEffectsResList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return audioEffectsResList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        // Lookup by name is not supported, so callers must use the index form.
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }
}
