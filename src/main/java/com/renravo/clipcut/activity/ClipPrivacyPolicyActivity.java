package com.renravo.clipcut.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * Shows one policy page for the settings screen: the extra "Policy" is the page's address (an
 * html file of the app's assets), "name" the title above it.
 */
public class ClipPrivacyPolicyActivity extends FragmentActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the page.
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setTypeface(ClippingApplication.TextFont);
        // With no "name" extra the title is empty.
        title.setText(getIntent().getStringExtra("name"));

        WebView webView = (WebView) findViewById(R.id.web_policy);
        // The address is loaded exactly as the caller passed it.
        webView.loadUrl(getIntent().getStringExtra("Policy"));
    }
}
