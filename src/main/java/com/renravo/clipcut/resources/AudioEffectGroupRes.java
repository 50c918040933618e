/*
 * Menu entry for one group of sound effects, holding the AudioEffectManager that lists the group's
 * clips; setStickerManager is the setter for that manager.
 */
package com.renravo.clipcut.resources;

import mobi.alriro.lib.resource.WBRes;

public class AudioEffectGroupRes extends WBRes {

    public AudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    private AudioEffectManager audioEffectManager;

    public void setStickerManager(AudioEffectManager audioEffectManager) {
        this.audioEffectManager = audioEffectManager;
    }
}
