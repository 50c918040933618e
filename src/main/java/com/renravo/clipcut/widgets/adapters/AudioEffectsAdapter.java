/*
 * Shows a list of audio effects from an AudioEffectManager, one row per entry, with an icon, a
 * name, a duration and an add button. Tapping a row records it as the selected position, passes
 * the tap to the item click listener and rebinds every row, so that only the selected row shows
 * the play animation and the highlighted frame. Tapping the add button reads the position stored
 * in the button's tag and hands the matching MusicRes to the add listener. Every created holder is
 * kept so that clearAll can recycle all their icon bitmaps at once.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.resources.AudioEffectManager;
import com.renravo.clipcut.view.audioload.AVLoadingIndicatorView;
import com.renravo.clipcut.widgets.AudioEffectsView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class AudioEffectsAdapter extends RecyclerView.Adapter<AudioEffectsAdapter.AudioEffectViewHolder> {

    private Context context;
    private AudioEffectManager effectManager;
    private SimpleDateFormat timeFormat;
    /**
     * Holds every holder ever created, not just the visible ones; clearAll walks this list to
     * recycle the icons.
     */
    private List<AudioEffectViewHolder> holders = new ArrayList<>();
    /**
     * -1 means no row is selected; the fragment resets it to -1 when a preview finishes.
     */
    private int selectedPos = -1;
    AudioEffectsView.EffectSelectListener addListener;
    AdapterView.OnItemClickListener itemClickListener;

    public AudioEffectsAdapter(Context context, AudioEffectManager effectManager, AudioEffectsView.EffectSelectListener addListener){
        this.context = context;
        this.effectManager = effectManager;
        // Formatting a millisecond count with the "ss" pattern in GMT gives only the seconds
        // within the minute, with no zone shift; onBindViewHolder appends hundredths to it.
        timeFormat = new SimpleDateFormat("ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        DisplayUtil.dip2px(context, 73.0F);
        this.addListener = addListener;
    }

    /**
     * The holder list is null afterwards, so no more rows may be created; the fragment detaches
     * the adapter right after calling this.
     */
    public void clearAll() {
        for (int i=0;i<holders.size();i++) {
            AssetBitmapLoader.recycle(holders.get(i).icon);
        }
        holders.clear();
        holders = null;
    }

    @Override
    public int getItemCount() {
        if (effectManager != null) {
            return effectManager.getCount();
        }
        return 0;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    @Override
    public AudioEffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_audio_effects_crid_item, viewGroup, false);
        AudioEffectViewHolder holder = new AudioEffectViewHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(AudioEffectViewHolder holder, final int position) {
        holder.nameText.setText(effectManager.getRes(position).getName());
        // The holder may be reused from another row, so its old icon bitmap is freed before the
        // new one is set.
        AssetBitmapLoader.recycle(holder.icon);
        MusicRes res = (MusicRes) effectManager.getRes(position);
        Bitmap iconBitmap = res.getIconBitmap();
        holder.icon.setImageBitmap(iconBitmap);
        // The position goes in the tag because the add button's listener is set once in the holder
        // and must read the current row when it is clicked.
        holder.addButton.setTag(R.id.tag_first_id, position);
        // The row click handler is attached only if a listener is already set when the row binds.
        if (itemClickListener != null) {
        	holder.itemView.setTag(R.id.tag_first_id, position);
        	holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPos = (int) v.getTag(R.id.tag_first_id);
					itemClickListener.onItemClick(null, v, position, position);
					// Every row is rebound because the previously selected row must also drop its
					// highlight.
					notifyDataSetChanged();
				}
			});
        }
        // A zero or unknown duration shows "00:00"; real durations appear once the fragment's
        // background loader has measured each effect.
        if (res.getMusicTotalTime() <= 0) {
            holder.timeText.setText("00:00");
        } else {
            // For example, 12345 ms gives "12" from the seconds pattern and 345 / 10 = 34
            // hundredths, shown as "12.34".
            holder.timeText.setText(timeFormat.format(res.getMusicTotalTime())
                    + String.format(Locale.US, ".%02d", (res.getMusicTotalTime() % 1000) / 10));
        }

        // The selected row swaps its static play icon for the animation and uses the alternate add
        // image and frame background.
        if (selectedPos == position) {
            holder.playAnim.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.addIcon.setImageResource(R.mipmap.img_music_use2);
            holder.effectFrame.setBackgroundResource(R.drawable.shape_item_audio_effects_select);
        } else {
            holder.playAnim.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.addIcon.setImageResource(R.mipmap.img_music_use1);
            holder.effectFrame.setBackgroundResource(R.drawable.shape_item_audio_effects_not_select);
        }

    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public class AudioEffectViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public ImageView playIcon;
        public ImageView addIcon;
        public AVLoadingIndicatorView playAnim;
        public TextView nameText;
        public TextView timeText;
        public FrameLayout effectFrame;
        public FrameLayout addButton;

        public AudioEffectViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            playIcon = (ImageView) itemView.findViewById(R.id.img_play_icon);
            addIcon = (ImageView) itemView.findViewById(R.id.img_add);
            playAnim = (AVLoadingIndicatorView) itemView.findViewById(R.id.img_play_anim);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            effectFrame = (FrameLayout) itemView.findViewById(R.id.frameLayout1);
            addButton = (FrameLayout) itemView.findViewById(R.id.btn_add);
            nameText.setTypeface(ClippingApplication.TextFont);
            timeText.setTypeface(ClippingApplication.TextFont);
            // Each row spans the width of its grid cell, wraps its height and sits below a 16 dp
            // top margin.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtil.dip2px(context, 16.0F);
            itemView.setLayoutParams(params);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        // The tag is set in onBindViewHolder, so it holds the position of the row
                        // this holder currently shows.
                        int pos = (int) v.getTag(R.id.tag_first_id);

                        addListener.onAddAudioEffect((MusicRes) effectManager.getRes(pos));
                    }
                }
            });

        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
    	this.itemClickListener = itemClickListener;
	}
}
