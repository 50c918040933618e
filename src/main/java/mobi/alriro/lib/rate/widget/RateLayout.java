/*
 * Builds a compound view by inflating layout_rate into this FrameLayout and giving its text views
 * a font loaded from the app's assets. The public setters change the app name and the rate label's
 * typeface and attach click listeners to the rate and back buttons. Every constructor funnels into
 * the three-argument one, which calls initViews, so the child-view fields are set as soon as
 * construction ends.
 */
package mobi.alriro.lib.rate.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

public class RateLayout extends FrameLayout {

	public RateLayout(Context context) {
		this(context, null);
	}

	private RelativeLayout layoutRoot;
	private FrameLayout rateButton,backButton;
	private TextView rateTextView,appNameView,content1View,content2View,loverView;

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the inflated views become children of this layout, which makes
		// the findViewById calls below find them.
		inflater.inflate(R.layout.layout_rate, this, true);
		layoutRoot = (RelativeLayout) this.findViewById(R.id.rate_layout);
		rateButton = (FrameLayout) this.findViewById(R.id.btn_rate_rate);
		backButton = (FrameLayout) this.findViewById(R.id.btn_rate_back);
		appNameView = (TextView) this.findViewById(R.id.txt_rate_appname);
		rateTextView = (TextView) this.findViewById(R.id.txt_rate_rate);
		content1View = (TextView) this.findViewById(R.id.txt_rate_content1);
		content2View = (TextView) this.findViewById(R.id.txt_rate_content2);
		loverView = (TextView) this.findViewById(R.id.txt_rate_lover);
		// Loaded on every construction from the assets path; the rate label's face can later be
		// replaced through setReviewTypeface.
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/DINPro-Medium.otf");
		appNameView.setTypeface(typeface);
		rateTextView.setTypeface(typeface);
		content1View.setTypeface(typeface);
		content2View.setTypeface(typeface);
		loverView.setTypeface(typeface);
	}
	
	/**
	 * Reads the inflated root's current height, which is 0 until a layout pass has measured it.
	 */
	public float getRateLayoutHeight(){
		return layoutRoot.getHeight();
	}
	
	/**
	 * Affects only the rate label, overriding the asset font set in initViews.
	 */
	public void setReviewTypeface(Typeface typeface){
		rateTextView.setTypeface(typeface);
	}

	public void setAppName(String appName) {
		appNameView.setText(appName);
	}

	public void setAppName(int resid) {
		appNameView.setText(resid);
	}
	
	public void setRateOnClickListner(OnClickListener listener){
		rateButton.setOnClickListener(listener);
		
	}
	
	public void setBackOnClickListner(OnClickListener listener){
		backButton.setOnClickListener(listener);
	}
	
	
	public RateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

}
