package com.briveno.clipping.clipcut.videomaker.videopro.noticenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("AdsUtil: ","AlarmReceiver");
            NotificationHelper.createchannel(context);
            NotificationHelper.send_lollipop_notification(context, ModUtils.getLauncherActivity(context), "❤️❤️Pretty Makeup Camera", "Let’s Makeup or take selfies with beautiful features, filters, and stickers!!!🥰🥰");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("AlarmReceiver Noti: Exception : " + e.getMessage());
        }
    }
}
