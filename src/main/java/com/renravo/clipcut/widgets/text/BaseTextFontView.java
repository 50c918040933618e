/*
 * Shows the fonts from InstaTextView.getTfList() in a two-column grid, marks the sticker's current
 * font and applies a tapped font to the sticker. Adapter positions are treated as indexes into
 * that list, because both the selection lookup and the click handler index it directly.
 * setTextSticker must be called before any tap, since the click handler dereferences the sticker.
 */
package com.renravo.clipcut.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

public class BaseTextFontView extends FrameLayout {
	private RecyclerView recyclerView;

	private FontListAdapter fontAdapter;
	/**
	 * 当前编辑的贴纸
	 */
	private AnimTextSticker textSticker;
	private BaseTextEditView.TextEditListener listener;

	public BaseTextFontView(Context context) {
		super(context);
		initView();
	}

	public void setBaseTextEditListener(BaseTextEditView.TextEditListener listener) {
		this.listener = listener;
	}

	public void setTextSticker(AnimTextSticker textSticker) {
		this.textSticker = textSticker;
		int pos = 0;
		// Matching is by reference identity, so a typeface that is equal but not the same object
		// is not marked. With no match the adapter's previous selection stays; there is no break,
		// so if several entries match, setSelection is called for each. textSticker must not be
		// null.
		for (Typeface typeface : InstaTextView.getTfList()) {
			if (textSticker.getTypeface() == typeface) {
				fontAdapter.setSelection(pos);
			}
			pos++;
		}
	}


	public BaseTextFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_base_text_font_color, this, true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		recyclerView = findViewById(com.mivimex.giphy.R.id.recycler_view);
		GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(),2);

		recyclerView.setLayoutManager(linearLayoutManager);
		fontAdapter = new FontListAdapter(getContext());
		recyclerView.setAdapter(fontAdapter);

		fontAdapter.setListener(new FontListAdapter.FontClickListener() {
			@Override
			public void onClickItem(int pos) {
				// The typeface is set and the sticker's style refreshed before the listener is
				// notified, so the owner sees the updated text.
				textSticker.setTypeface(InstaTextView.getTfList().get(pos));
				textSticker.updateTextStyle();
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}
		});

	}
}
