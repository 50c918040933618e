/*
 * Inflates a layout looked up by name, increments a per-instance counter and logs it, then sets
 * the "inGallery" preference tag to true and calls startA. startA reads that tag back and either
 * launches MainActivity in a new task or shows a toast asking the user to try the camera first.
 * The inner AdCounter keeps its own counter and calls ClipOutUtil.loadAndRunads on every second
 * call (counts 2, 4, 6…).
 */
package com.briveno.clipping.clipcut.videomaker.videopro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;
import com.briveno.clipping.clipcut.videomaker.videopro.other.SharedPreferencesUtil;

public class Main2Activity extends AppCompatActivity {
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModUtils.getIdLayout(this, "activity_main2"));
        count++;
        Log.d("AdsUtil: ","timeshow"+count);
        if ((count%2)==0) {
            Log.d("AdsUtil: ", count + "is time to show");
        }
        // This must run before startA, because startA reads this same tag to choose its branch.
        SharedPreferencesUtil.setTagEnable(this, "inGallery", true);
        startA();
    }
    public void startA(){
        // The default of false only applies if the tag has never been stored.
        if(SharedPreferencesUtil.isTagEnable(Main2Activity.this, "inGallery",false)){
            Intent intent = new Intent();
            intent.setClass(Main2Activity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Toast.makeText(Main2Activity.this, "Please try Camera first!", Toast.LENGTH_SHORT).show();
        }
    }
    private class AdCounter
    {
        int count;
        public void countAndShowAd()
        {

            count++;
            Log.d("AdsUtil: ","timeshow"+count);
            if((count%2)==0)
            {
                Log.d("AdsUtil: ",count+"is time to show");
                ClipOutUtil.loadAndRunads(Main2Activity.this, "abc");
            }
        }

    }
}
