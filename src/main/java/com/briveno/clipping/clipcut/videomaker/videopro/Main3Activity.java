/*
 * Shows a layout found by name and counts how many times this activity instance is resumed. On the
 * third resume it shows the more-apps screen through MoreApps.showMoreApp and resets the counter,
 * so the prompt comes back on every third resume of the same instance.
 */
package com.briveno.clipping.clipcut.videomaker.videopro;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;
import com.briveno.clipping.clipcut.videomaker.videopro.other.MoreApps;

public class Main3Activity extends AppCompatActivity {

    int count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModUtils.getIdLayout(this, "activity_main3"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        count++;
        Log.e("AdsUtils", "count show more app: " + count);
        if(count==3) {
            MoreApps.showMoreApp(Main3Activity.this, false);
            count=0;
        }
    }
}
