/*
 * Editing bar for one audio part. The PartOperateView from the layout gets an extra volume button
 * that opens or closes an AudioVolumeAdjustView in contentFl, and the host's button strip is
 * hidden while that panel is open. bindPart must run before the volume button is used, since it
 * supplies the part, project and strip that the toggle relies on. A draft is saved only when the
 * volume panel closes with a change.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * 音频片段编辑视图，继承自FrameLayout，用于管理音频片段的编辑界面
 */
public class AudioPartEditView extends FrameLayout  {

    private PartOperateView partOperate;

    private AudioPart audioPart;

    private VideoProject project;
    private FrameLayout contentFl;
    private AudioVolumeAdjustView volumeAdjustView;

    private View buttonStrip;

    public AudioPartEditView(Context context) {
        super(context);

        initView();
    }

    public AudioPartEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Opening shows the panel for the bound part and hides buttonStrip. Closing saves a draft if
     * the volume changed, then removes the panel and shows the strip again.
     */
    private void toggleVolumeAdjust(){
        if(volumeAdjustView ==null){
            volumeAdjustView =new AudioVolumeAdjustView(getContext());
            setShowAnimToView(volumeAdjustView);
            volumeAdjustView.setPart(audioPart);
            contentFl.addView(volumeAdjustView);
            buttonStrip.setVisibility(GONE);
        }else{
            if(volumeAdjustView.isChanged()){
                ProjectDraftHolder.SaveMementosToDraft(project,null);
            }
            setHideAnimToView(volumeAdjustView);
            contentFl.removeAllViews();
            volumeAdjustView =null;
            buttonStrip.setVisibility(VISIBLE);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_base_part_edit, this, true);

        contentFl=findViewById(R.id.content_fl);

        partOperate = (PartOperateView) findViewById(R.id.part_operate);
        // addCustomButton returns the button view; its image child is given a 0.5 dp padding.
        ImageView imageView=(ImageView) partOperate.addCustomButton(R.drawable.btn_part_volume_selector, R.string.volume, new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVolumeAdjust();
            }
        }).findViewById(R.id.image_view);

        int margin=DisplayUtil.dip2px(getContext(),0.5f);
        imageView.setPadding(margin,margin,margin,margin);
    }

    /**
     * Animates only when ClippingApplication.isHighPhone is set.
     */
    private void setHideAnimToView(View view){
        if(view!=null){
            if(ClippingApplication.isHighPhone) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
                view.clearAnimation();
                view.setAnimation(anim);
            }
        }
    }

    private void setShowAnimToView(View view){
        if(view!=null){
            if(ClippingApplication.isHighPhone) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
                view.clearAnimation();
                view.setAnimation(anim);
            }
        }
    }

    public void setPartOperateListener(PartOperateView.PartOperateListener listener){
        partOperate.setPartOperateListener(listener);
    }

    /**
     * An open volume panel for an earlier part is closed first, while buttonStrip and project
     * still hold that part's values, so any change is saved to the old project and the old strip
     * reappears.
     */
    public void bindPart(VideoProject videoProject,AudioPart part,View buttonStrip){
        if(audioPart!=null && volumeAdjustView!=null){
            toggleVolumeAdjust();
        }

        // Effect parts lose the split button; any other part gets it back.
        if(part instanceof AudioEffectPart){
            if(partOperate.hasSplitButton()){
                partOperate.removeSplitButton();
            }
        } else if(!partOperate.hasSplitButton()){
            partOperate.addSplitButton();
        }

        this.buttonStrip= buttonStrip;

        audioPart=part;
        project=videoProject;
        partOperate.setPart(audioPart);
        // Runs after the split button change and setPart, so the width reflects the final set of
        // buttons.
        partOperate.updateLayoutWidth();
    }

    /**
     * Only triggers the part bar's done action.
     */
    public void reset() {
        partOperate.clickDone();
    }
}
