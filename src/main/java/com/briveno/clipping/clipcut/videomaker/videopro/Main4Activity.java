/*
 * Shows a layout looked up by name and, on each creation, schedules a notification through
 * AlarmNoti.setAlarmNotification with the fixed string arguments "11" and "38".
 */
package com.briveno.clipping.clipcut.videomaker.videopro;

import android.app.Activity;
import android.os.Bundle;

import com.briveno.clipping.clipcut.videomaker.videopro.noticenter.AlarmNoti;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;

public class Main4Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModUtils.getIdLayout(this, "activity_main4"));
        AlarmNoti.setAlarmNotification(this, "11", "38");

    }
}
