/*
 * An adapter for the font list: one row for each typeface in InstaTextView's shared list. Each row
 * shows the app name drawn in that typeface. Tapping a row applies the typeface to the
 * TextFixedView given through setEditText, records its index in the editor's drawer, and moves the
 * highlight there. selectionItem is the highlighted row, and setSelection changes it and refreshes
 * the list.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.textview.AppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

/**
 * 字体的适配器
 */
public class FontAdapter extends BaseAdapter {

	private Context mContext;
	private List<Typeface> tfList;
	private String appName;
	private TextFixedView editText;
	/**
	 * Position of the row drawn in the highlight color. It starts at 0 until setSelection is
	 * called.
	 */
	private int selectionItem = 0;

	public FontAdapter(Context context) {
		mContext = context;
		tfList = InstaTextView.getTfList();
		appName = AppNames.getAppName(mContext.getPackageName());
	}

	@Override
	public int getCount() {
		return tfList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a typeface; callers get the index and look up
		// the typeface themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout;
		TextView textView;
		// A fresh row stores its TextView in a Holder tag, and reused rows read it back to skip
		// findViewById.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflate.inflate(R.layout.text_font_item_view, null);
			textView = (TextView) layout.findViewById(R.id.font_name1);

			Holder holder = new Holder();

			holder.textView1 = textView;

			layout.setTag(holder);
		} else {
			layout = convertView;
			Holder holder = (Holder) layout.getTag();
			textView = holder.textView1;
		}

		// The position is stored in the TextView's tag so the click listener knows which typeface
		// to apply. A new listener object is created on every bind.
		if (tfList.size() > position) {
			textView.setText(appName);
			textView.setTypeface(tfList.get(position));
			textView.setTag(Integer.valueOf(position));
			textView.setOnClickListener(new BtnFontClickListener());
		}
		if (selectionItem == position) {
			textView.setTextColor(mContext.getResources().getColor(
					R.color.font_select_color));
		} else {
			textView.setTextColor(mContext.getResources().getColor(
					R.color.text_color));
		}
		return layout;
	}

	private class BtnFontClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// Looks the index up again in InstaTextView's list rather than in tfList. setEditText
			// must have been called before any row is tapped.
			Typeface tf = (Typeface) InstaTextView.getTfList().get(index);
			editText.setTextTypeface(tf);
			editText.getTextDrawer().setTypefaceIndex(index);
			setSelection(index);
		}
	}

	private static class Holder {
		public TextView textView1;
	}

	public void setEditText(TextFixedView editText) {
		this.editText = editText;
	}

	public void setSelection(int index) {
		selectionItem = index;
		// Redraws every row so the old highlight is cleared and the new one appears.
		this.notifyDataSetChanged();
	}

}
