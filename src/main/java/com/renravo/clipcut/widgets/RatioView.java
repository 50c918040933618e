/*
 * Shows six aspect-ratio options (original, 1:1, 4:5, 16:9, 9:16 and 4:3), reports the tapped
 * ratio to a RatioListener and highlights that option. On creation it compares the aspect ratios
 * of the project's parts: if they differ it hides the original option. It then highlights the
 * option that matches the project's current scale. The layout, image and text lists and both icon
 * arrays share the same index order, which highlightRatio and onClick depend on. Taps are reported
 * only after setListener has been called, but highlighting happens either way.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class RatioView extends FrameLayout implements View.OnClickListener {

    private List<View> tabLayouts;
    private List<TextView> tabTexts;
    private List<ImageView> tabImages;
    private VideoProject timeline;
    /**
     * Icons in the same order as tabLayouts; ratioIconsPressed holds the highlighted version at
     * each index.
     */
    private int []ratioIcons={R.mipmap.img_ratio_ori,
                              R.mipmap.img_ratio_11,
                              R.mipmap.img_ratio_45,
                              R.mipmap.img_ratio_169,
                              R.mipmap.img_ratio_916,
                              R.mipmap.img_ratio_43};
    private int []ratioIconsPressed= {R.mipmap.img_ratio_ori_pressed,
                                      R.mipmap.img_ratio_11_pressed,
                                      R.mipmap.img_ratio_45_pressed,
                                      R.mipmap.img_ratio_169_pressed,
                                      R.mipmap.img_ratio_916_pressed,
                                      R.mipmap.img_ratio_43_pressed};
    private RatioBgAdjustView.RatioListener listener;

    public RatioView(Context context,VideoProject timeline) {
        super(context);
        this.timeline=timeline;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_ratio, this, true);

        tabLayouts=new ArrayList<View>();
        tabLayouts.add(findViewById(R.id.layout_orighal));
        tabLayouts.add(findViewById(R.id.layout_1b1));
        tabLayouts.add(findViewById(R.id.layout_4b5));
        tabLayouts.add(findViewById(R.id.layout_16b9));
        tabLayouts.add(findViewById(R.id.layout_9b16));
        tabLayouts.add(findViewById(R.id.layout_4b3));
        for(int i=0;i<tabLayouts.size();i++){
            tabLayouts.get(i).setOnClickListener(this);
        }

        tabImages=new ArrayList<ImageView>();
        tabImages.add((ImageView)findViewById(R.id.img_orighal));
        tabImages.add((ImageView)findViewById(R.id.img_1b1));
        tabImages.add((ImageView)findViewById(R.id.img_4b5));
        tabImages.add((ImageView)findViewById(R.id.img_16b9));
        tabImages.add((ImageView)findViewById(R.id.img_9b16));
        tabImages.add((ImageView)findViewById(R.id.img_4b3));

        tabTexts=new ArrayList<TextView>();
        tabTexts.add((TextView) findViewById(R.id.text_orighal));
        tabTexts.add((TextView) findViewById(R.id.text_1b1));
        tabTexts.add((TextView) findViewById(R.id.text_4b5));
        tabTexts.add((TextView) findViewById(R.id.text_16b9));
        tabTexts.add((TextView) findViewById(R.id.text_9b16));
        tabTexts.add((TextView) findViewById(R.id.text_4b3));
        for(TextView textView:tabTexts){
            textView.setTypeface(ClippingApplication.TextFont);
        }

        // When the sources differ in aspect ratio, the "original" option is hidden
        float old_ratio=-1.0f;
        // -1 means no part has been seen yet. The first part sets old_ratio, and any later part
        // with a different source ratio sets k_mixed. With no parts, k_mixed stays false.
        boolean k_mixed=false;
        for(VideoPart videoPart: timeline.getVideoParts()){
            if(old_ratio==-1.0f){
                old_ratio=videoPart.getVideoSource().getAspectRatio();
                continue;
            }
            if(old_ratio!=videoPart.getVideoSource().getAspectRatio()){
                k_mixed=true;
                break;
            }
        }

        // Matched by exact float equality against each option. 0.8f stands for 4:5. A scale that
        // matches none of the five leaves no option highlighted.
        float project_ratio=timeline.getVideoScale();
        if(k_mixed){
            tabLayouts.get(0).setVisibility(View.GONE);
            if(project_ratio==1.0f){
                highlightRatio(1);
            }else if(project_ratio==0.8f){
                highlightRatio(2);
            }else if(project_ratio==16.f/9f){
                highlightRatio(3);
            }else if(project_ratio==9.f/16f){
                highlightRatio(4);
            }else if(project_ratio==4.f/3.f){
                highlightRatio(5);
            }

        }else {
            // With matching sources, the original option is highlighted when the first part's
            // source ratio is within 0.001 of zero. If the first part is null, nothing is
            // highlighted.
            VideoPart videoPart = timeline.getVideoPart(0);
            if (videoPart != null) {
                if (videoPart.getVideoSource()!=null && Math.abs(videoPart.getVideoSource().getAspectRatio()) < 1.0e-3) {
                    highlightRatio(0);
                } else {
                    if (project_ratio == 1.0f) {
                        highlightRatio(1);
                    } else if (project_ratio == 0.8f) {
                        highlightRatio(2);
                    } else if (project_ratio == 16.f / 9f) {
                        highlightRatio(3);
                    } else if (project_ratio == 9.f / 16f) {
                        highlightRatio(4);
                    } else if (project_ratio == 4.f / 3.f) {
                        highlightRatio(5);
                    }
                }
            }
        }

    }


    @Override
    public void onClick(View view) {
        // Each option sends its ratio, with -1.0 for the original. The ratios are computed in
        // float and widened to double, then the option is highlighted.
        switch (view.getId()){
            case R.id.layout_orighal:
                if(listener!=null){
                    listener.onRatioSelect(-1.0);
                }
                highlightRatio(0);
                break;
            case R.id.layout_1b1:
                if(listener!=null){
                    listener.onRatioSelect(1.0);
                }
                highlightRatio(1);
                break;
            case R.id.layout_4b5:
                if(listener!=null){
                    listener.onRatioSelect(4.f/5.f);
                }
                highlightRatio(2);
                break;
            case R.id.layout_16b9:
                if(listener!=null){
                    listener.onRatioSelect(16.f/9f);
                }
                highlightRatio(3);
                break;
            case R.id.layout_9b16:
                if(listener!=null){
                    listener.onRatioSelect(9.f/16f);
                }
                highlightRatio(4);
                break;
            case R.id.layout_4b3:
                if(listener!=null){
                    listener.onRatioSelect(4.f/3f);
                }
                highlightRatio(5);
                break;
        }
    }

    public void setListener(RatioBgAdjustView.RatioListener listener) {
        this.listener = listener;
    }

    /**
     * The option at index gets white text and its pressed icon, and every other option gets grey
     * text and its normal icon. An index outside 0 to 5 leaves all options unhighlighted.
     */
    private void highlightRatio(int index){
        for(int i=0;i<tabImages.size();i++){
            if(index==i){
                TextView textView=tabTexts.get(index);
                textView.setTextColor(0xffffffff);

                ImageView imageView=tabImages.get(index);
                imageView.setImageResource(ratioIconsPressed[index]);
            }else{
                TextView textView=tabTexts.get(i);
                textView.setTextColor(0xff797979);

                ImageView imageView=tabImages.get(i);
                imageView.setImageResource(ratioIcons[i]);
            }
        }

    }
}
