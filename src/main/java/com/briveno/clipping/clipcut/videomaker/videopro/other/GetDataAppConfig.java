package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("RedundantCast")
public class GetDataAppConfig extends AsyncTask<Void, Void, Void> {

    public static String mUrl;
    public static Activity mActivity;
    //Data
    public static ArrayList<AppMoreInfo> appMoreInfoArray;
    public static AppUpdateInfo appUpdate;

    public GetDataAppConfig(Activity activity, String url) {
        mUrl = url;
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        appMoreInfoArray = new ArrayList<>();
        HttpHandler httpHandler = new HttpHandler();
        String jsonString = httpHandler.makeServiceCall(mUrl);
        Log.e("TAG::", "Response from url: " + jsonString);
        if (jsonString != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                JSONObject appUpdateJSON = jsonObj.getJSONObject("AppUpdate");
                appUpdate = new AppUpdateInfo();
                appUpdate.setPkg_name(appUpdateJSON.getString("pkg_name"));
                appUpdate.setCompulsory(appUpdateJSON.getInt("compulsory"));
                appUpdate.setVersion(appUpdateJSON.getString("version"));
                appUpdate.setAbout1(appUpdateJSON.getString("about1"));
                appUpdate.setAbout2(appUpdateJSON.getString("about2"));
                appUpdate.setAbout3(appUpdateJSON.getString("about3"));
                appUpdate.setUpdate(appUpdateJSON.getInt("update"));

                JSONArray mArrayApp = jsonObj.getJSONArray("AppMoreInfo");
                for (int i = 0; i < mArrayApp.length(); i++) {
                    AppMoreInfo appMoreInfo = new AppMoreInfo();
                    appMoreInfo.setApp_name(mArrayApp.getJSONObject(i).getString("app_name"));
                    appMoreInfo.setPkg_name(mArrayApp.getJSONObject(i).getString("pkg_name"));
                    appMoreInfo.setDev_name(mArrayApp.getJSONObject(i).getString("dev_name"));
                    appMoreInfo.setShort_des(mArrayApp.getJSONObject(i).getString("short_des"));
                    appMoreInfo.setUrl_icon(mArrayApp.getJSONObject(i).getString("url_icon"));
                    appMoreInfo.setUrl_icon_more(mArrayApp.getJSONObject(i).getString("url_icon_more"));
                    appMoreInfo.setUrl_cover(mArrayApp.getJSONObject(i).getString("url_cover"));
                    appMoreInfo.setDownload(mArrayApp.getJSONObject(i).getString("download"));
                    appMoreInfo.setRating(mArrayApp.getJSONObject(i).getString("rating"));
                    appMoreInfo.setVolume_rate(mArrayApp.getJSONObject(i).getString("volume_rate"));
                    appMoreInfo.setSize(mArrayApp.getJSONObject(i).getString("size"));
                    appMoreInfo.setCategory(mArrayApp.getJSONObject(i).getString("category"));
                    appMoreInfo.setWhat_new1(mArrayApp.getJSONObject(i).getString("what_new1"));
                    appMoreInfo.setWhat_new2(mArrayApp.getJSONObject(i).getString("what_new2"));
                    appMoreInfo.setUrl_ss1(mArrayApp.getJSONObject(i).getString("url_ss1"));
                    appMoreInfo.setUrl_ss2(mArrayApp.getJSONObject(i).getString("url_ss2"));
                    appMoreInfo.setUrl_ss3(mArrayApp.getJSONObject(i).getString("url_ss3"));
                    appMoreInfo.setUrl_ss4(mArrayApp.getJSONObject(i).getString("url_ss4"));
                    appMoreInfoArray.add(appMoreInfo);
                }
            } catch (JSONException e) {
                Log.e("TAG::", "Json parsing error: " + e.getMessage());
            }
        } else {
            Log.e("TAG::", "Couldn't get json from server.");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ClipOutClass.redirectUser(mActivity);
        if (appUpdate != null) {
            // An update that names an installed package has nothing to offer, so no dialog.
            if (appUpdate.getUpdate() == 1 && !ModUtils.checkInstalled(appUpdate.getPkg_name(), mActivity)) {
                new UpdateApp(mActivity,appUpdate).show();
            }
        }
    }

}
