/*
 * Shows a two-button dialog built from the dialog_exit layout, whose title and button labels,
 * typefaces and click handlers are filled in by the three setters. The views are looked up in
 * onCreate, so the setters only work after the dialog has been created, for example after show().
 * Calling them earlier dereferences null fields.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

public class ExitDialog2 extends Dialog{


	private TextView txt_exit_title,txt_exit_cancel,txt_exit_ok;
	private FrameLayout btn_exit_cancel,btn_exit_ok;
	

	public ExitDialog2(Context context) {
		super(context, R.style.dialog);
	}

	/**
	 * Replaces both the text and the typeface of the title in one call.
	 */
	public void setTitleText(int resid,Typeface typeface){
		txt_exit_title.setText(resid);
		txt_exit_title.setTypeface(typeface);

	}

	public void setOkButton(int resid,Typeface typeface,android.view.View.OnClickListener listener){
		txt_exit_ok.setText(resid);
		txt_exit_ok.setTypeface(typeface);
		btn_exit_ok.setOnClickListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		txt_exit_title=(TextView) this.findViewById(R.id.txt_exit_title);
		txt_exit_cancel=(TextView) this.findViewById(R.id.txt_exit_cancel);
		txt_exit_ok=(TextView) this.findViewById(R.id.txt_exit_ok);
		btn_exit_ok=(FrameLayout) this.findViewById(R.id.btn_exit_ok);
		btn_exit_cancel=(FrameLayout)this.findViewById(R.id.btn_exit_cancel);
		// Ripple drawables need API 21 or later, so older devices keep the backgrounds from the
		// layout.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			btn_exit_cancel.setBackgroundResource(R.drawable.ripple_bg);
			btn_exit_ok.setBackgroundResource(R.drawable.ripple_bg);
		}
	}

	public void setCancelButton(int resid,Typeface typeface,android.view.View.OnClickListener listener){
		txt_exit_cancel.setText(resid);
		txt_exit_cancel.setTypeface(typeface);
		btn_exit_cancel.setOnClickListener(listener);
	}

}
