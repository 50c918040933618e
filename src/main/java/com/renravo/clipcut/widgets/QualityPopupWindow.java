/*
 * Shows a focusable dropdown of ExportDialog.QualityOption rows. Each row shows the resolution and
 * the label for that option's current quality level, and the selected row is drawn in a highlight
 * color. setupList must be called before the popup is shown, because it builds the content view
 * and sets the size. Tapping a row first notifies the listener and then moves the highlight.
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

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class QualityPopupWindow extends PopupWindow {

    private ListView listView;
    private Context context;
    private OnOptionSelectedListener listener;

    public QualityPopupWindow(Context context, VideoProject videoProject) {
        super(context);
        this.context = context;
    }

    public void setupList(List<ExportDialog.QualityOption> options, OnOptionSelectedListener listener, ExportDialog.QualityOption selectedOption) {
        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.dip_poplayout, null);
        listView = view.findViewById(R.id.list_view);
        OptionAdapter adapter = new OptionAdapter(context, options);
        // QualityOption doesn't override equals, so indexOf matches by identity. selectedOption
        // must be the very object from the list; otherwise the index is −1 and no row is
        // highlighted.
        adapter.selectedIndex = options.indexOf(selectedOption);
        listView.setAdapter(adapter);
        // Fixed width of 280dp; the height wraps the list.
        this.setWidth(DisplayUtil.dip2px(context, 280));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        setContentView(view);
        this.setOutsideTouchable(true);
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(ExportDialog.QualityOption option);
    }

    private class OptionAdapter extends BaseAdapter {
        private Context context;
        List<ExportDialog.QualityOption> options;

        public int selectedIndex;

        public OptionAdapter(Context context, List<ExportDialog.QualityOption> list) {
            this.context = context;
            this.options = list;
        }

        public int getCount() {
            return options.size();
        }

        public Object getItem(int position) {
            return options.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row view on every call rather than reusing convertView, and rebinds the
         * click handler for that position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_dip_layout, null);
            TextView dpiText = itemView.findViewById(R.id.video_dpi_txt);
            TextView sizeText = itemView.findViewById(R.id.video_size_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first; ExportDialog's listener dismisses the popup, so the
                    // highlight update that follows shows only if a listener keeps the popup open.
                    listener.onOptionSelected(options.get(position));
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

            // Shows the label for the option's current level, so a quality change made in the
            // other popup changes the size shown for the selected option here.
            dpiText.setText(options.get(position).resolution.dpi + context.getText(R.string.save_pixel).toString());
            sizeText.setText(options.get(position).getLabel());

            dpiText.setTypeface(ClippingApplication.TextFont);
            sizeText.setTypeface(ClippingApplication.TextFont);

            // Only the row at selectedIndex gets the highlight color; all other rows are reset to
            // white.
            if (position == selectedIndex) {
                dpiText.setTextColor(Color.parseColor("#FFFFE052"));
                sizeText.setTextColor(Color.parseColor("#FFFFE052"));
            } else {
                dpiText.setTextColor(Color.WHITE);
                sizeText.setTextColor(Color.WHITE);
            }

            return itemView;
        }
    }
}
