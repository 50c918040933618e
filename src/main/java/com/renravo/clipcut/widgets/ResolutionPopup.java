/*
 * Popup listing every export quality level with its label from an ExportDialog.QualityOption, with
 * the current level highlighted. showResolutions builds the content and must run before the popup
 * is shown. Each row tap reports the level to the listener and moves the highlight, but the popup
 * stays open. Row position equals the level's ordinal because the adapter lists
 * QualityLevel.values() in declaration order.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ResolutionPopup extends PopupWindow {
    private Context context;
    private ListView listView;
    private OnResolutionSelectedListener listener;
    private ExportDialog.QualityOption resolutions;

    public interface OnResolutionSelectedListener {
        void onResolutionSelected(ExportDialog.QualityLevel level);
    }

    public ResolutionPopup(Context context, VideoProject project) {
        super(context);
        this.context = context;
    }

    public void showResolutions(OnResolutionSelectedListener listener, ExportDialog.QualityOption options) {
        this.listener = listener;
        this.resolutions = options;

        View contentView = LayoutInflater.from(context).inflate(R.layout.dip_poplayout, null);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        ResolutionAdapter adapter = new ResolutionAdapter(context);
        // Because rows come from values(), position and ordinal coincide; if options.level is the
        // second constant, row 1 starts highlighted.
        adapter.selectedIndex = options.level.ordinal();
        listView.setAdapter(adapter);

        // Width is fixed at 280 dp, and the height follows the list's content.
        setWidth(DisplayUtil.dip2px(context, 280));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setContentView(contentView);
        setOutsideTouchable(true);
    }

    /**
     * Renders one row per quality level. selectedIndex marks the highlighted row and is changed
     * both by showResolutions and by row taps.
     */
    private class ResolutionAdapter extends BaseAdapter {
        private Context context;
        private ExportDialog.QualityLevel[] levels;
        public int selectedIndex;

        public ResolutionAdapter(Context ctx) {
            this.context = ctx;
            this.levels = ExportDialog.QualityLevel.values();
        }

        @Override
        public int getCount() {
            return levels.length;
        }

        @Override
        public Object getItem(int position) {
            return levels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused, so no colours
            // or listeners carry over between rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dip_layout, null);
            TextView txtHigh = (TextView) convertView.findViewById(R.id.video_dpi_txt);
            TextView txtSize = (TextView) convertView.findViewById(R.id.video_size_txt);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears of the tap first, then notifyDataSetChanged redraws all
                    // rows so the highlight moves to this position.
                    listener.onResolutionSelected(levels[position]);
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            ExportDialog.QualityLevel level = levels[position];
            // Each constant pairs a localised name with the matching label from the option; any
            // other constant keeps the layout's default texts.
            switch (level) {
                case HIGHT:
                    txtHigh.setText(context.getText(R.string.high));
                    txtSize.setText(resolutions.highLabel);
                    break;
                case MEDIUM:
                    txtHigh.setText(context.getText(R.string.medium));
                    txtSize.setText(resolutions.mediumLabel);
                    break;
                case LOW:
                    txtHigh.setText(context.getText(R.string.low));
                    txtSize.setText(resolutions.lowLabel);
                    break;
                default:
                    break;
            }

            txtHigh.setTypeface(ClippingApplication.TextFont);
            txtSize.setTypeface(ClippingApplication.TextFont);

            // Only the selected row gets the highlight colour; every other row is set to white.
            if (position == selectedIndex) {
                txtHigh.setTextColor(Color.parseColor("#FFFFE052"));
                txtSize.setTextColor(Color.parseColor("#FFFFE052"));
            } else {
                txtHigh.setTextColor(Color.WHITE);
                txtSize.setTextColor(Color.WHITE);
            }

            return convertView;
        }

    }
}
