/*
 * Downloads a JSON config on a background thread and parses it into two static fields. One is the
 * update record, from the "AppUpdate" object. The other is the list of promoted apps, from the
 * "AppMoreInfo" array. The method returns at once, and nothing signals completion, so readers of
 * the static fields see whatever has been parsed so far. Parse errors and a null response are only
 * logged.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
    /**
     * Replaced with a new object whenever an "AppUpdate" object is found; left unchanged when the
     * response is null.
     */
    public static AppUpdateInfo appUpdate;
    /**
     * Reset to a new empty list at the start of every run, then filled entry by entry on the
     * background thread.
     */
    public static ArrayList<AppMoreInfo> appMoreInfoArray;

    /**
     * The activity argument is not read; only the url is used, passed to
     * HttpHandler.makeServiceCall.
     */
    public static void pareJSONToObject(final String url, Activity activity) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The reset happens before the network call, so during the download and after a
                // failed one the list is empty, not stale.
                appMoreInfoArray = new ArrayList<>();
                HttpHandler httpHandler = new HttpHandler();
                String jsonStr = httpHandler.makeServiceCall(url);

                Log.e("TAG::", "Response from url: " + jsonStr);
                // A null response leaves the list empty and appUpdate as it was.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONObject jsonObjectUpdate = jsonObject.getJSONObject("AppUpdate");
                        // The new object is assigned before its setters run, so a missing or
                        // mistyped key (getString/getInt throw JSONException) leaves appUpdate
                        // partly filled.
                        appUpdate = new AppUpdateInfo();
                        appUpdate.setPkg_name(jsonObjectUpdate.getString("pkg_name"));
                        appUpdate.setCompulsory(jsonObjectUpdate.getInt("compulsory"));
                        appUpdate.setVersion(jsonObjectUpdate.getString("version"));
                        appUpdate.setAbout1(jsonObjectUpdate.getString("about1"));
                        appUpdate.setAbout2(jsonObjectUpdate.getString("about2"));
                        appUpdate.setAbout3(jsonObjectUpdate.getString("about3"));
                        appUpdate.setUpdate(jsonObjectUpdate.getInt("update"));
                        // The update record is parsed first; if "AppMoreInfo" is missing,
                        // appUpdate is complete but the list stays empty.
                        JSONArray jsonArray = jsonObject.getJSONArray("AppMoreInfo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AppMoreInfo appMoreInfo = new AppMoreInfo();
                            appMoreInfo.setApp_name(jsonArray.getJSONObject(i).getString("app_name"));
                            appMoreInfo.setPkg_name(jsonArray.getJSONObject(i).getString("pkg_name"));
                            appMoreInfo.setDev_name(jsonArray.getJSONObject(i).getString("dev_name"));
                            appMoreInfo.setShort_des(jsonArray.getJSONObject(i).getString("short_des"));
                            appMoreInfo.setUrl_icon(jsonArray.getJSONObject(i).getString("url_icon"));
                            appMoreInfo.setUrl_icon_more(jsonArray.getJSONObject(i).getString("url_icon_more"));
                            appMoreInfo.setUrl_cover(jsonArray.getJSONObject(i).getString("url_cover"));
                            appMoreInfo.setDownload(jsonArray.getJSONObject(i).getString("download"));
                            appMoreInfo.setRating(jsonArray.getJSONObject(i).getString("rating"));
                            appMoreInfo.setVolume_rate(jsonArray.getJSONObject(i).getString("volume_rate"));
                            appMoreInfo.setSize(jsonArray.getJSONObject(i).getString("size"));
                            appMoreInfo.setCategory(jsonArray.getJSONObject(i).getString("category"));
                            appMoreInfo.setWhat_new1(jsonArray.getJSONObject(i).getString("what_new1"));
                            appMoreInfo.setWhat_new2(jsonArray.getJSONObject(i).getString("what_new2"));
                            appMoreInfo.setUrl_ss1(jsonArray.getJSONObject(i).getString("url_ss1"));
                            appMoreInfo.setUrl_ss2(jsonArray.getJSONObject(i).getString("url_ss2"));
                            appMoreInfo.setUrl_ss3(jsonArray.getJSONObject(i).getString("url_ss3"));
                            appMoreInfo.setUrl_ss4(jsonArray.getJSONObject(i).getString("url_ss4"));

                            // Each entry is added only after all its keys parse; on an error
                            // mid-array, earlier entries stay in the list and later ones are
                            // skipped.
                            appMoreInfoArray.add(appMoreInfo);

                        }

                    } catch (final JSONException e) {
                        // Catching here ends the whole parse at the first bad key; nothing is
                        // retried.
                        Log.e("TAG::", "Json parsing error: " + e.getMessage());
                    }

                } else {
                    Log.e("TAG::", "Couldn't get json from server.");
                }
            }
        }).start();
    }
}
