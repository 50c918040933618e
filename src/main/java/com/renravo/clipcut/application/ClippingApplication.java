/*
 * Sets up process-wide state when the app starts and stores it in static fields here and in the
 * config holders of the libraries it uses. onCreate derives language flags from the default
 * locale, loads three asset fonts, sorts the device into a width tier and records whether the
 * active network is mobile rather than Wi-Fi, then hands these values to each library. Order
 * matters: the fonts are loaded before the config calls that receive them, and every setup call
 * reads the static context assigned first. The static helpers report the active network type and
 * remove duplicates from a list.
 */
package com.renravo.clipcut.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.resources.EffectItemMananger;
import com.mivimex.giphy.utils.GiphySysConfig;
import com.mivimex.giphy.utils.GiphyUrlKey;
import mobi.alriro.animtext.UITextFont;
import com.mivimex.onlinemusic.utils.AppMusicContext;
import com.mivimex.onlinemusic.utils.MusicSysConfig;
import com.mivimex.onlinemusic.utils.Network;

import ads.sdk.core.config.AdSdkInitializer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

import org.xutils.x;

public class ClippingApplication extends MultiDexApplication {
    /**
     * Assigned at the start of onCreate; PhoneWidth and the later setup calls read it, so they
     * rely on onCreate having run.
     */
    public static    Context context;
    public static Typeface HomeFont;
    public static Typeface TextFont;
    public static Typeface NumberFont;
    public static boolean isLowPhone;
    public static boolean isHighPhone;
    public static boolean isMediumPhone;

    /**
     * True only when the active network at startup is mobile data and not Wi-Fi.
     */
    public static boolean isMobileEnableFlow;

    public static int PhoneWidth() {
        return DisplayUtil.getScreenWidth(context);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        context =getApplicationContext();
        AppContextHolder.appContext=context;
        String lang = Locale.getDefault().getLanguage();

        String country = Locale.getDefault().getCountry();
        x.Ext.init(this);

        // Chinese in any region except TW and HK marks the China case; for example, zh_CN sets
        // both flags and zh_TW sets neither.
        if ("zh".equals(lang) && (!"TW".equals(country) && !"HK".equals(country))) {
            ClipSysConfig.isChina = true;
            MusicSysConfig.isChina = true;

        }
        // The cache folder name follows the China flag, so it must be chosen after the check
        // above.
        if (ClipSysConfig.isChina) {
            AppContextHolder.cachePath = "微剪辑";
        } else {
            AppContextHolder.cachePath= "MyMovie";
        }

        // Arabic and Persian are matched by language alone, and each sets the flag in three config
        // classes.
        if (lang.equals("ar") || lang.equals("fa")) {
            ClipSysConfig.isArabic = true;
            MusicSysConfig.isArabic = true;
            GiphySysConfig.isArabic=true;
        }
        TextFont = Typeface.createFromAsset(getAssets(), "home/Gotham_Medium.otf");
        HomeFont = Typeface.createFromAsset(getAssets(), "home/Futura.ttc");
        NumberFont = Typeface.createFromAsset(getAssets(), "home/mymovie_number.ttf");

        //  判断手机
        int width =DisplayUtil.getScreenWidth(context);
        // Width tiers are up to 640 px for low, 641 to 720 for medium and anything wider for high,
        // so a 1080 px screen is high. Exactly one flag is set per process.
        if(width<=640){
            isLowPhone=true;
        }else if(width <= 720){
            isMediumPhone=true;
        }else {
            isHighPhone=true;
        }
        // Only the low and medium flags are forwarded, so the library sees a high-tier phone as
        // both false.
        AppContextHolder.isLowPhone=isLowPhone;
        AppContextHolder.isMediumPhone=isMediumPhone;

        //  字体列表
        List<Typeface> typefaces = new LinkedList<>();
        FontManager fontManager =FontManager.getInstance();
        int count = fontManager.getCount();
        // Each FontManager entry is turned into a Typeface in index order, so positions in the
        // list match FontManager indices.
        for(int i = 0; i<count; i++){
            Typeface typeface =fontManager.getRes(i).getFontTypeface(getApplicationContext());
            typefaces.add(typeface);
        }
        InstaTextView.setTfList(typefaces);
        // The Wi-Fi check clears the flag again, so it ends true only when the active network is
        // reported as mobile.
        if (isMobileEnable(context)) {
            isMobileEnableFlow = true;
            if (isWiFiEnable(context)) {
                isMobileEnableFlow = false;
            }
        }
        GiphyUrlKey.key="YOUR_GIPHY_API_KEY";
        UITextFont.UIFont =TextFont;
        BillingManger.getInstance(context);
        AppMusicContext.context =context;
        MusicSysConfig.TextFont =TextFont;
        MusicSysConfig.isMymovie=true;
        // Music files go into a dot-prefixed folder under the external storage root.
        final String DIR = Environment.getExternalStorageDirectory().getPath() + "/MyMovie/.music/";
        MusicSysConfig.dir=DIR;
        Network.isMobileEnableFlow(context);

        // Both save-folder paths are read through PreferenceUtil with the given name and key
        // pairs.
        AppContextHolder.filePath = PreferenceUtil.getString(context, "select_folder_save_prefs_name","select_folder_save_key");
        AppContextHolder.saveFolderRoot = PreferenceUtil.getString(context, "select_folder_save_root_path", "select_folder_save_root_path_key");

        if (ClipSysConfig.isChina) {
            // The ad initializer is looked up by class name and built with its no-argument
            // constructor, so startup continues when that class is absent because the thrown
            // exception is printed. It is used only if it implements AdSdkInitializer, and init is
            // called before start.
            try {
                Class<?> clazz = Class.forName("mobi.alriro.toutiaoad.config.TTAdManagerHolder");
                if (clazz != null) {
                    Object obj = clazz.getConstructor().newInstance();
                    if (obj instanceof AdSdkInitializer) {
                        AdSdkInitializer ttAdManagerHolder= (AdSdkInitializer) obj;
                        ttAdManagerHolder.init("YOUR_TT_AD_APP_ID",context);
                        ttAdManagerHolder.start(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs last, after TextFont, NumberFont and context are set, since it receives all three.
        VideoTracksConfig.init(context,TextFont,NumberFont, EffectItemMananger.getInstance(ClippingApplication.context));
    }
    //  判断是手机还是 wifi
    public static boolean isMobileEnable( Context context) {
        // Returns false when the service is missing or when there is no available active network,
        // and true only for TYPE_MOBILE.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same checks as isMobileEnable but returns true only for TYPE_WIFI.
     */
    public static boolean isWiFiEnable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }
    /**
     * Rebuilds the same list in place through a HashSet, dropping items that are equal by equals
     * and hashCode. Order is not kept, so [a, b, a] becomes two items in hash order. The list must
     * be non-null and modifiable.
     */
    public static List removeDuplicate(List list) {
        Set set = new HashSet(list);
        list.clear();
        list.addAll(set);
        return list;
    }
}
