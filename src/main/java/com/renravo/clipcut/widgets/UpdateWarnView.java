/*
 * Inflates a warning layout and gives its five text views the app-wide typeface. A click listener
 * set on it reaches both the whole view and its tv_yes view.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

public class UpdateWarnView extends FrameLayout {
    public UpdateWarnView(Context context) {
        super(context);
        initViews();
    }

    public void onDismiss() {

    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_update_warn, this, true);
        setTextFace(R.id.tv_happy_easter);
        setTextFace(R.id.tv_mymovie);
        setTextFace(R.id.tv_content);
        setTextFace(R.id.tv_more_details);
        setTextFace(R.id.tv_yes);

    }

    private void setTextFace(int id) {
        TextView tv = (TextView) findViewById(id);
        tv.setTypeface(ClippingApplication.TextFont);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Keeps the normal whole-view listener and also attaches the same listener to tv_yes, so a
        // tap on either reaches l.
        super.setOnClickListener(l);
        findViewById(R.id.tv_yes).setOnClickListener(l);
    }
}
