/*
 * Lists every typeface from InstaTextView.getTfList, each drawn as the app's name in that font,
 * with a mask view shown only on the selected row. A tap reports the row's position to the
 * listener, then moves the selection with setSelection. setSelection rebinds the old and new rows,
 * and onBindViewHolder shows or hides the mask by comparing each position with selectedPos. Each
 * row also gets a fixed 50 dp height and margins that depend on whether its position is even or
 * odd.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.List;

import mobi.alriro.lib.instatextview.textview.AppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontItemHolder> {
	public interface FontClickListener {
		void onClickItem(int pos);
	}

	public class FontItemHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		public View maskView;

		public FontItemHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.text_view);
			// -1 leaves the layout's own text size in place; no code in this class assigns
			// textSize another value.
			if (FontListAdapter.this.textSize != -1) {
				textView.setTextSize(FontListAdapter.this.textSize);
			}
			maskView = itemView.findViewById(R.id.mask_view);
		}
	}

	private Context context;
	/**
	 * Starts at 0, so the first font shows the mask before any tap.
	 */
	private int selectedPos = 0;
	private float textSize = -1;
	private FontClickListener listener;

	private List<Typeface> typefaces;
	private String appName;

	public FontListAdapter(Context context) {
		this.context = context;
		typefaces = InstaTextView.getTfList();
		appName = AppNames.getAppName(context.getPackageName());
	}

	@Override
	public FontItemHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_font_list, null);
		FontItemHolder vh = new FontItemHolder(view);
		return vh;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemCount() {
		return typefaces.size();
	}

	public void setListener(FontClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebinds the old and new rows so the mask moves; it does not call the listener.
	 */
	public void setSelection(int index) {
		int old = selectedPos;
		selectedPos = index;
		notifyItemChanged(old);
		notifyItemChanged(selectedPos);
	}

	@Override
	public void onBindViewHolder(FontItemHolder arg0, int pos) {
		// Text, typeface and click handler are set only when pos is inside the typeface list; the
		// mask and layout params below are applied for every position.
		if (typefaces.size() > pos) {
			arg0.textView.setText(appName);
			arg0.textView.setTypeface(typefaces.get(pos));
			// The position is stored on the view and read back in onClick.
			arg0.textView.setTag(Integer.valueOf(pos));
			arg0.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					// The listener hears the tap before the mask moves, and the mask moves even
					// when no listener is set.
					if (listener != null) {
						listener.onClickItem(index);
					}
					setSelection(index);
				}
			});

		}

		if (selectedPos == pos) {
			arg0.maskView.setVisibility(View.VISIBLE);
		} else {
			arg0.maskView.setVisibility(View.GONE);
		}

		// padding is the pixel value of 10 dp, and margin is half of it.
		int padding = DisplayUtil.dip2px(context, 10);
		int margin = padding / 2;

		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(context, 50));
		// Example: pos 0 gives (0+1)%2 = 1, so left is false and the margins are 10 dp on the left
		// and 5 dp on the right; pos 1 gives left true, so 5 dp on the left and 10 dp on the
		// right. Top and bottom are always 5 dp.
		boolean left = (pos + 1) % 2 == 0;
		if (!left) {
			params.setMargins(padding, margin, margin, margin);
		} else {
			params.setMargins(margin, margin, padding, margin);
		}

		arg0.itemView.setLayoutParams(params);
	}
}
