package com.briveno.clipping.clipcut.videomaker.videopro.noticenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class AlarmNoti {

    public static void setAlarmNotification(Context context, String hour, String minute) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            Calendar calendar = Calendar.getInstance();
            Log.e("AdsUtil: ","Calender: currentTimeMillis: "+System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
            if (Build.VERSION.SDK_INT >= 19) {
                Log.e("AdsUtil: ","Calender: TimeInMillis: "+calendar.getTimeInMillis());
                if (System.currentTimeMillis()>calendar.getTimeInMillis()){
                    calendar.setTimeInMillis(calendar.getTimeInMillis()+24*60*60*1000L);
                    Log.e("AdsUtil: ","Calender: TimeInMillis NextDay: "+calendar.getTimeInMillis());
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
                    Log.e("AdsUtil: ", "Start Alarm Next Dayat: " + hour + ":" + minute);
                }else {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
                    Log.e("AdsUtil: ", "Start Alarm at: " + hour + ":" + minute);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SampleStudio AlarmNotifiMain: Exception : " + e.getMessage());
        }
    }
}
