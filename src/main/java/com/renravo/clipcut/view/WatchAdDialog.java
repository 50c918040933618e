/*
 * Builds a dialog listing the given material together with the other items of its resource manager
 * that share its getBuyMaterial() value. It shows up to three of their icons and forwards its two
 * buttons to a WatchAdListener. The title's count and wording depend on whether TransManager or
 * EffectItemMananger holds the material. Icon views are kept in iconViews so the dismiss wrapper
 * installed by setOnDismissListener can pass each one to AssetBitmapLoader.recycle and then clear
 * the list.
 */
package com.renravo.clipcut.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.EffectItemMananger;
import com.renravo.clipcut.resources.TransManager;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import lib.bitmap.asset.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class WatchAdDialog extends Dialog {
    private WBRes material;

    private TextView titleText;

    public interface WatchAdListener {
        void onClickWatchAd();

        void onClickCancelAd();
    }

    private WatchAdListener listener;
    /**
     * Holds only the icons filled from materials. The extra "and more" tile is not added here, so
     * the dismiss handling leaves it alone.
     */
    private List<ImageView> iconViews;
    private Context context;



    public WatchAdDialog(Context context, int theme, WBRes material) {
        super(context, theme);

        this.material = material;
        this.context = context;
        this.material = material;
        iconViews = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(dialog);
            }
            for (ImageView imageView : iconViews) {
                AssetBitmapLoader.recycle(imageView);
            }
            iconViews.clear();

        });
    }

    @SuppressLint("StringFormatInvalid")
    private void initViews() {

        setContentView(R.layout.dialog_watch_ad);
        titleText = (TextView) findViewById(R.id.top_text);
        ((View) findViewById(R.id.txt_cancel_agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickWatchAd();
            }
        });
        ((View) findViewById(R.id.txt_cancel_break)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickCancelAd();
            }
        });
        if(!ClipSysConfig.isChina){
            titleText.setTypeface(ClippingApplication.TextFont);
            ((TextView) findViewById(R.id.txt_cancel_agree)).setTypeface(ClippingApplication.TextFont);
            ((TextView) findViewById(R.id.txt_cancel_break)).setTypeface(ClippingApplication.TextFont);
        }

        List<WBRes> materials = new ArrayList<>();

        WBManager resManager = null;
        EffectItemMananger itemManager = EffectItemMananger.getInstance(context);
        // TransManager is checked second, so if both managers contain the material, TransManager
        // wins and chooses the title string. If neither contains it, resManager stays null: no
        // icons are added and the title keeps its layout text.
        if (itemManager.contains(material))
            resManager = itemManager;
        TransManager manager = TransManager.getInstance(context);
        if (manager.contains(material))
            resManager = manager;

        if (resManager != null) {
            // The given material goes first, so it is always among the icons shown. The remaining
            // items follow in manager order when getBuyMaterial() matches by ==. The material
            // itself is skipped by reference so it is not added twice.
            materials.add(material);
            for (int i = 0; i < resManager.getCount(); i++) {
                WBRes res = resManager.getRes(i);
                if (res == material)
                    continue;
                if (res.getBuyMaterial() == material.getBuyMaterial()) {
                    materials.add(res);
                }
            }

        }

        addIcons(materials);

        // count includes the material itself. For example, a material plus four matching items
        // shows 5 in the title, while only three icons and the "and more" tile appear.
        int count = materials.size();

        if (resManager instanceof TransManager) {
            titleText.setText(String.format(context.getString(R.string.get_transition), count));
        }else if (resManager instanceof EffectItemMananger){
            titleText.setText(String.format(context.getString(R.string.get_material), count));
        }
    }

    public void setListener(WatchAdListener listener) {
        this.listener = listener;
    }

    private void addIcons(List<WBRes> list) {
        LinearLayout layout = findViewById(R.id.item_icons_layout);


        int size = DisplayUtil.dip2px(getContext(), 58);

        // Caps the real icons at three. A list larger than three adds one extra tile, so 5 items
        // give three icons plus the tile, and exactly 3 give three icons and no tile.
        int count = list.size() < 3 ? list.size() : 3;

        for (int i = 0; i < count; i++) {
            WBRes res = list.get(i);
            // Inflated with a null root, so the size comes only from the LayoutParams given to
            // addView: a centered square 58 dp on each side.
            View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_watch_ad_icon, null, false);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
            lp.gravity = Gravity.CENTER;
            layout.addView(v,lp);
            ImageView iconView = v.findViewById(R.id.image_watermark_cancel);
            iconView.setImageBitmap(res.getIconBitmap());

            iconViews.add(iconView);
        }

        if (list.size() > 3) {
            View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_watch_ad_icon, null, false);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
            lp.gravity = Gravity.CENTER;
            layout.addView(v,lp);
            ImageView iconView = v.findViewById(R.id.image_watermark_cancel);
            View seenView = v.findViewById(R.id.img_seen_icon);
            seenView.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.img_videoad_andmore);
        }
    }

}
