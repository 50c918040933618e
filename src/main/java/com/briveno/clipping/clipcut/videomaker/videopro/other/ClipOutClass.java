package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briveno.clipping.clipcut.videomaker.videopro.ClipOutUtil;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.leapvideo.ads.AdCenter;
import com.leapvideo.ads.BannerGListener;
import com.leapvideo.ads.NTBNListener;
import com.leapvideo.oncrash.SecurityUtils;

import java.util.Locale;

@SuppressWarnings("ALL")
public class ClipOutClass {

    public static String UrlAppConfig;
    public static String TAG = "AdsUtil";



    public static void getAppMore(Activity activity) {
        try {
            new FlurryAgent.Builder().build(activity, ClipOutUtil.id_flurry);
            FlurryConfig instance = FlurryConfig.getInstance();
            instance.registerListener(new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    instance.activateConfig();
                }

                @Override
                public void onFetchError(boolean b) {
                    UrlAppConfig = "https://next.json-generator.com/api/json/get/N1KcgHl3d";
                    new GetDataAppConfig(activity, UrlAppConfig).execute();
                }

                @Override
                public void onActivateComplete(boolean b) {
                    UrlAppConfig = instance.getString("url", "https://next.json-generator.com/api/json/get/N1KcgHl3d");
                    Log.d(TAG, UrlAppConfig);
                    new GetDataAppConfig(activity, UrlAppConfig).execute();
                }

                @Override
                public void onFetchNoChange() {
                    UrlAppConfig = instance.getString("url", "https://next.json-generator.com/api/json/get/N1KcgHl3d");
                    Log.d(TAG, UrlAppConfig);
                    new GetDataAppConfig(activity, UrlAppConfig).execute();
                }
            });
            instance.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void redirectUser(Activity activity) {
        String userCountry = getUserCountry(activity);
        if ("cn".equalsIgnoreCase(userCountry)
                || "hk".equalsIgnoreCase(userCountry)
                || "tw".equalsIgnoreCase(userCountry)) {
            if (ModUtils.isNetworkAvailable(activity)) {
                MoreApps.showMoreApp(activity, true);
            } else {
                activity.finish();
                Toast.makeText(activity, "Something went wrong with your connection, please check and try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static String getUserCountry(Context context) {
        String countryCode;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // phone is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    countryCode = networkCountry.toLowerCase(Locale.US);
                } else {
                    countryCode = "";
                }
            } else {
                countryCode = "";
            }
        } catch (Exception e) {
            countryCode = "";
        }
        return countryCode;
    }

    public static void setDefaultAds(Activity activity){
        AdCenter.setDefaultAdsFlurry(activity,"run_app", SecurityUtils.decode(""), SecurityUtils.decode(""), SecurityUtils.decode(""), "id_fb_ma_hoa",1,1);
        AdCenter.setDefaultAdsFlurry(activity,"viewer_file", SecurityUtils.decode(""), SecurityUtils.decode(""), SecurityUtils.decode(""), "id_fb_ma_hoa",1,1);
        AdCenter.setDefaultAdsFlurry(activity,"back_file", SecurityUtils.decode(""), SecurityUtils.decode(""), SecurityUtils.decode(""), "id_fb_ma_hoa",1,1);
        AdCenter.setDefaultAdsFlurry(activity,"back_app", SecurityUtils.decode(""), SecurityUtils.decode(""), SecurityUtils.decode(""), "id_fb_ma_hoa",1,1);
        AdCenter.setDefaultAdsFlurry(activity,"btn_ads", SecurityUtils.decode(""), SecurityUtils.decode(""), SecurityUtils.decode(""), "id_fb_ma_hoa",1,1);
    }

    public static void showBannerOverView(String name_banner, Activity activity, int id_layout_view){
        AdCenter.showBannerG(name_banner, activity, id_layout_view, new BannerGListener() {
            @Override
            public void onError(String s) {
                Log.e("banner","Error"+s);
            }
            @Override
            public void onLoaded(String s) {
            }
        });
    }

    public static void showBannerWithNameView(String name_banner, Activity activity, String name_view){
        AdCenter.showBanner(name_banner, activity, name_view, new NTBNListener() {
            @Override
            public void onFinish(boolean b, String mess) {
                Log.e(TAG,"showBannerWithNameView"+mess);
            }
        });
    }
    public static void showBannerWithView(String name_banner, Activity activity, ViewGroup viewGroup){
        AdCenter.showBanner(name_banner, activity,viewGroup,new NTBNListener() {
            @Override
            public void onFinish(boolean b, String mess) {
                Log.e(TAG,"showBannerWithView"+mess);
            }
        });
    }

    public static void showNativeWithNameView(String name_banner, Activity activity, String name_view){
        AdCenter.showNative(name_banner, activity, name_view, new NTBNListener() {
            @Override
            public void onFinish(boolean b, String mess) {
                Log.e(TAG,"showNativeWithNameView"+mess);
            }
        });
    }
    public static void showNativeWithView(String name_banner, Activity activity, ViewGroup viewGroup){
        AdCenter.showNative(name_banner, activity,viewGroup,new NTBNListener() {
            @Override
            public void onFinish(boolean b, String mess) {
                Log.e(TAG,"showNativeWithView"+mess);
            }
        });
    }



}
