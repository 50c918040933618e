/*
 * Loads eleven pages of track JSON over HTTP, merges their tracks into one list and splits that
 * list into six tabbed categories by matching each track id against fixed id strings. start()
 * sends the page requests from a background thread through a lazily built, disk-cached OkHttp
 * client. Each answer is posted to the main thread through handler, where a round counter drops
 * stale answers and a success counter moves the progress bar; once enough pages have arrived,
 * showData() builds one OnlineMusicItemFragment per category and binds them to the ViewPager and
 * TabLayout. A parse failure opens a dialog whose retry resets the shared load state and fetches
 * again.
 */
package com.mivimex.onlinemusic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mivimex.onlinemusic.bean.OnlineMusicData;
import com.mivimex.onlinemusic.resources.OnlineJsonManage;
import com.mivimex.onlinemusic.utils.MusicSysConfig;
import com.mivimex.onlinemusic.view.MyViewPager;
import com.mivimex.onlinemusic.widgets.FlowTipsDialog;
import com.mivimex.onlinemusic.widgets.adapter.OnlineMusicPagerAdapter;

import okhttp3.Call;
import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OnlineMusicFragment extends Fragment {

    private static String urlName1 =
            "https://api-music.icons8.com/api/v1/tracks?sort_by=genre.title&search=Funny Day&match_type=all&direction=asc&page=1&per_page=1";
    /**
     * Each of these eleven queries asks for one page of up to 100 tracks sorted by creation time,
     * ascending; start() requests pages 1 to 11 in order, but answers may arrive in any order.
     */
    private static String url1 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=1&per_page=100";
    private static String url2 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=2&per_page=100";
    private static String url3 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=3&per_page=100";
    private static String url4 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=4&per_page=100";
    private static String url5 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=5&per_page=100";
    private static String url6 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=6&per_page=100";
    private static String url7 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=7&per_page=100";
    private static String url8 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=8&per_page=100";
    private static String url9 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=9&per_page=100";
    private static String url10 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=10&per_page=100";
    private static String url11 = "https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=11&per_page=100";

    // 推荐
    private String item_recommend = "5a478b750b7a6a3f8bd51f35,5b24df56a8d84400130f467e,5a45f4520b7a6a3f8bd51b3c,5a5300460b7a6a3f8bd52c34,5a633e1b0b7a6a0f0d82e562,5a3f41490b7a6a3f8bd50ef2,5b0301bf0eb2b6001af9c76b\n" +
            ",5a9564610b7a6a5814e62dd9,5b24df42a8d84400210f26b8,5a6310ac0b7a6a0f0d82e0a9,5bab905de5a46a00173a01e3,5a6f51490b7a6a1b357665ca,5b561f249437ed0013f92a43,5b98c166e5a46a00171ea5b6,5a6b1cd10b7a6a1b35766088\n" +
            ",5a3f475f0b7a6a3f8bd50f3e,5a45f58f0b7a6a3f8bd51b68,5a53a43b0b7a6a3f8bd52fb5,5a95c3260b7a6a5814e62e55,5b3bc72b9437ed0017f4800d";
    // 快乐
    private String item_happy = "5a4795780b7a6a3f8bd520d1,5a5a05c00b7a6a0f0d82d4eb,5a478b750b7a6a3f8bd51f35,5a460df90b7a6a3f8bd51bc6,5b24df56a8d84400130f467e,5a45f4520b7a6a3f8bd51b3c,5a45f58f0b7a6a3f8bd51b68,5a4788290b7a6a3f8bd51eb2,5a3dd03d0b7a6a3f8bd50e14\n" +
            ",5a5300460b7a6a3f8bd52c34,5a633e1b0b7a6a0f0d82e562,5a5301b10b7a6a3f8bd52c76,5b0301bf0eb2b6001af9c76b,5a3f475f0b7a6a3f8bd50f3e,5a460b6e0b7a6a3f8bd51b94,5a54bed90b7a6a3f8bd5345c,5a45b0110b7a6a3f8bd518ff,5a3f58e30b7a6a3f8bd50f7b\n" +
            ",5a4793510b7a6a3f8bd52071,5a44f1c10b7a6a3f8bd5172b,5a44f7b80b7a6a3f8bd51786,5a477fe30b7a6a3f8bd51dd4";

    // 浪漫
    private String item_romantic = "5a6f448f0b7a6a1b357665a5,5a6f44980b7a6a1b357665a9,5a504aee0b7a6a3f8bd523e2,5a3f5e480b7a6a3f8bd50fa8,5a547cc90b7a6a3f8bd53192,5a3df8130b7a6a3f8bd50eb0,5a708a4b0b7a6a1b3576677b\n" +
            ",5a478feb0b7a6a3f8bd51fbd,5a3dec270b7a6a3f8bd50e96,5a5044000b7a6a3f8bd523be,5b5627e19437ed0019f8ce50,5a5c597f0b7a6a0f0d82d650,5b98c166e5a46a00171ea5b6,5a557d430b7a6a3f8bd5353f,5a47787e0b7a6a3f8bd51d4d,\n" +
            ",5a55b11e0b7a6a3f8bd536ac,5a53a43b0b7a6a3f8bd52fb5,5b3bc72b9437ed0017f4800d,5a539e9d0b7a6a3f8bd52f24";

    // 唯美

    private String item_smooth = "5b4f54b09437ed0013f822bc,5b8991a72b7f300017c9f48f,5ba8ba91e5a46a001c23cadc,5a80214f0b7a6a21d329e599,5a485a3a0b7a6a3f8bd52222,5a54522e0b7a6a3f8bd530ac,5a633e280b7a6a0f0d82e58a\n" +
            ",5a5044000b7a6a3f8bd523be,5a545d840b7a6a3f8bd53133,5a54561f0b7a6a3f8bd53102,5a6b1cd10b7a6a1b35766088,5bab905de5a46a00173a01e3,5a504c800b7a6a3f8bd52405,5a633dd60b7a6a0f0d82e4c2,5a647cf70b7a6a0f0d82f10b\n" +
            ",5a6b1cb90b7a6a1b35766084,5a47966e0b7a6a3f8bd520ff,5a43555e0b7a6a3f8bd51597,5a45b0110b7a6a3f8bd518ff,5a43580d0b7a6a3f8bd515d4";

    // 舞动
    private String item_dance = "5a6334cd0b7a6a0f0d82e301,5a6f51490b7a6a1b357665ca,5a6310ac0b7a6a0f0d82e0a9,5a9564610b7a6a5814e62dd9,5aeca6ee55117c0026c7e3b0,5a9564610b7a6a5814e62dd9,5a7c2a7d0b7a6a21d329e17c,5bd2e7ece5a46a001422555a\n" +
            ",5a45aee80b7a6a3f8bd518d6,5b24df42a8d84400210f26b8,5bd2e8bce5a46a0014225567,5a62e7ae0b7a6a0f0d82ddf2,5a45b5bf0b7a6a3f8bd5196c,5a44f30e0b7a6a3f8bd51759,5a477de10b7a6a3f8bd51da1,5a45b3040b7a6a3f8bd5193e\n" +
            ",5a461b1c0b7a6a3f8bd51c9d,5a62f1b80b7a6a0f0d82deff,5a6327c70b7a6a0f0d82e264,5a6f51620b7a6a1b357665ce,5a6322b30b7a6a0f0d82e117";

    // 电影
    private String item_cinematic = "5a4860d80b7a6a3f8bd52285,5a48b3290b7a6a3f8bd52305,5a477de10b7a6a3f8bd51da1,5a504c800b7a6a3f8bd52405,5a547e0e0b7a6a3f8bd531b8,5a4792ab0b7a6a3f8bd52046,5a48b5350b7a6a3f8bd52337\n" +
            ",5a7083890b7a6a1b357666a1,5a477c1c0b7a6a3f8bd51d78,5a47a4790b7a6a3f8bd521bc,5a545eeb0b7a6a3f8bd53160,5b561f249437ed0013f92a43,5bd2e949e5a46a00182265a8,5a7f22f90b7a6a21d329e3c9,5a6b1c500b7a6a1b35766074\n" +
            ",5a4765cc0b7a6a3f8bd51cf2,5a45efc40b7a6a3f8bd51a96,5a6f44bb0b7a6a1b357665b1,5a95c3260b7a6a5814e62e55,5a43555e0b7a6a3f8bd51597";

    /**
     * Holds the most recently parsed page and is overwritten by every successful parse.
     */
    private OnlineMusicData musicData;
    private Gson gson;

    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private ArrayList<String> title;

    private ArrayList<Fragment> fragments;
    private Context mcontext;
    private  View progress_ll;
    private TextView noNetwork;
    private SeekBar seekBar;
    private TextView seekBarTv;
    /**
     * Counts calls to start(); the first call, from onAttach, only increments it.
     */
    private int callStartSum;
    /**
     * Tracks of the most recently parsed page, before they are appended to tracksBeanAll.
     */
    private List<OnlineMusicData.TracksBean> tracksBeans;
    /**
     * Created without an explicit Looper, so it posts to the thread that constructed the fragment;
     * the network callbacks use it to run UI work there.
     */
    private Handler handler = new Handler();
    /**
     * Index of the selected page, updated by the page listener and reapplied by showData so that a
     * rebuild reopens the same tab.
     */
    public int Current = 0;
    private OkHttpClient okHttpClient;
    /**
     * Accumulates the tracks of every successful page in arrival order; only the retry button
     * clears it, and start() fetches only while it is empty.
     */
    private List<OnlineMusicData.TracksBean> tracksBeanAll = new ArrayList<>();
    /**
     * Scratch list that brushData clears and refills for each category in turn.
     */
    private List<OnlineMusicData.TracksBean> reduceBeanAll = new ArrayList<>();
    /**
     * Starts at 1 and grows by one per successfully answered page, so it drives both the progress
     * display and the moment showData runs.
     */
    private int count = 1;
    /**
     * Requests of the current round that have not been answered yet; start() sets it to 11, and
     * every failure, error status or success lowers it by one.
     */
    private int pendingPages;
    /**
     * Load generation: each callback captures it when its request is built and ignores itself if a
     * retry has raised it since.
     */
    private int loadRound;
    /**
     * Category names by index, matching the tab titles in showData; brushData compares its type
     * argument against these entries.
     */
    public static String[] type = {"Recommend", "Happy", "Dance", "Romantic", "Smooth", "Cinematic"};

    /**
     * Clears reduceBeanAll and refills it with each track of the given list whose id occurs in the
     * id string of the named category (index 0 Recommend, 1 Happy, 2 Dance, 3 Romantic, 4 Smooth,
     * 5 Cinematic); an unknown name leaves the list empty.
     */
    private void brushData(List<OnlineMusicData.TracksBean> reduceBeanAll_old, String type) {
        reduceBeanAll.clear();
        // The size is read before the lock is taken, so the loop walks exactly that many elements.
        int size = reduceBeanAll_old.size();
        synchronized (reduceBeanAll_old) {
            for (int i = 0; i < size; i++) {
                // 推荐
                if (type.equals(this.type[0])) {
                    // String.contains is a substring test on the whole comma-separated text, so an
                    // id matches wherever it appears; an id listed twice still adds its track only
                    // once per source entry.
                    if (item_recommend.contains(reduceBeanAll_old.get(i).getId())) {
                        reduceBeanAll.add(reduceBeanAll_old.get(i));
                    }
                }
                // 唯美
                if (type.equals(this.type[4])) {
                    if (item_smooth.contains(reduceBeanAll_old.get(i).getId())) {
                        reduceBeanAll.add(reduceBeanAll_old.get(i));
                    }
                }
                // 浪漫
                if (type.equals(this.type[3])) {
                    if (item_romantic.contains(reduceBeanAll_old.get(i).getId())) {
                        reduceBeanAll.add(reduceBeanAll_old.get(i));
                    }
                }
                // 快乐
                if (type.equals(this.type[1])) {
                    if (item_happy.contains(reduceBeanAll_old.get(i).getId())) {
                        reduceBeanAll.add(reduceBeanAll_old.get(i));
                    }
                }
                // Dance
                if (type.equals(this.type[2])) {
                    // For example brushData(all, "Dance") passes only the type[2] test, so only
                    // item_dance is searched, and each track whose id it contains is copied in
                    // source order.
                    if (item_dance.contains(reduceBeanAll_old.get(i).getId())) {
                        reduceBeanAll.add(reduceBeanAll_old.get(i));
                    }
                }
                // 电影
                if (type.equals(this.type[5])) {
                    if (item_cinematic.contains(reduceBeanAll_old.get(i).getId())) {
                        reduceBeanAll.add(reduceBeanAll_old.get(i));
                    }
                }
            }
        }
    }

    /**
     * Sets MusicSysConfig.TextFont on every TextView inside each tab view of the TabLayout's first
     * child; tab views have to exist already, so it runs after the tabs are set up or rebuilt.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(MusicSysConfig.TextFont);
                }
            }
        }
    }

    /**
     * Only when the activity's CurrentItem is the download or the featured item, refreshes the
     * adapter after 300 ms. The refresh makes the linked TabLayout rebuild its tabs, so the font
     * is applied again afterwards.
     */
    public void stop() {
        if (FindOnlineMusicActivity.CurrentItem == FindOnlineMusicActivity.CurrentItem_Download
                || FindOnlineMusicActivity.CurrentItem == FindOnlineMusicActivity.CurrentItem_Featured) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter is null before the first showData and after onDestroy, in which
                    // case the delayed task does nothing.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        changeTabsFont();
                    }
                }
            }, 300);
        }
    }

    /**
     * Removes, in a single transaction, each child fragment found under the id the adapter reports
     * for a position. It reads both adapter and fragments, so onDestroy calls it before nulling
     * them.
     */
    private void clearFragmentCache() {
        try {
            if (adapter == null) {
                return;
            }
            int sum = fragments.size();
            FragmentManager fManager = this.getChildFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            for (int i = 0; i < sum; i++) {
                Fragment fragment = fManager.findFragmentById((int) adapter.getItemId(i));
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载数据
    private void getJSonData(String page) {
        // 1.构造OkHttpClient
        final int round = loadRound;
        OkHttpClient getOk = getOk();
        // 2.构造Request
        Request.Builder builder = new Request.Builder();
        builder.url(page);
        Request request = builder.build();
        // 3.异步请求


        getOk.newCall(request).enqueue(new Callback() {

            // OkHttp calls this on its own thread, so the view changes are posted to handler.
            @Override
            public void onFailure(Call call, IOException e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (round != loadRound) return;
                        pendingPages--;
                        // One failed page shows the no-network text and hides the progress, even
                        // while other pages of the same round may still succeed.
                        noNetwork.setVisibility(View.VISIBLE);
                        progress_ll.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Only 2xx responses are read; other statuses release the pending slot without
                // moving count, so the bar never passes them.
                if (response.isSuccessful()) {
                    String finalStr = "";
                    try {
                        ResponseBody body = response.body();
                        // The body is fully read here, on the OkHttp thread, and closed, so only
                        // the finished string crosses to the main thread.
                        finalStr = inputStream2String(body.byteStream());
                        body.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final String finalB = finalStr;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (round != loadRound) return;
                            pendingPages--;
                            count++;

                            // For example, after the third success count is 4, so the bar is set
                            // to 40 and the label reads "40%".
                            seekBar.setProgress(count * 10);
                            seekBarTv.setText(count * 10 + "%");
                            jsonAnnlysis(finalB);
                            // count starts at 1, so the tenth successful page brings it to 11 and
                            // triggers showData; an eleventh success runs showData again and
                            // rebuilds the tabs with every page. If two pages do not succeed,
                            // count stays below 11 and the tabs are never built.
                            if (count >= 11) {

                                noNetwork.setVisibility(View.GONE);
                                progress_ll.setVisibility(View.GONE);
                                showData();
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (round == loadRound) pendingPages--;
                        }
                    });
                }
            }
        });

    }

    /**
     * Null until showData binds the pager and again after onDestroy; stop and clearFragmentCache
     * check for that.
     */
    private OnlineMusicPagerAdapter adapter;

    /**
     * Rebuilds all six category fragments from whatever tracksBeanAll holds at that moment and
     * binds them to the pager and tabs.
     */
    private void showData() {
        viewLine.setVisibility(View.VISIBLE);
        if (title != null)
            title.clear();
        if (fragments != null) {
            fragments.clear();
        }

        // Titles are added in the same order as type, so tab position i shows the tracks brushData
        // selected for type[i].
        title = new ArrayList<String>();
        title.add("Recommend");
        title.add("Happy");
        title.add("Dance");
        title.add("Romantic");
        title.add("Smooth");
        title.add("Cinematic");

        fragments = new ArrayList<Fragment>();

        int i = 0, size = title.size();
        for (; i < size; i++) {
            // brushData refills reduceBeanAll, which is then handed to the manager for that
            // category before the next pass refills it.
            brushData(tracksBeanAll, type[i]);
            OnlineJsonManage manage = new OnlineJsonManage(
                    reduceBeanAll,
                    type[i]);
            fragments.add(OnlineMusicItemFragment.getInstance(manage));
        }
        // After onDestroy the fragments are built but not bound, so no new adapter is created on a
        // destroyed fragment.
        if (isDestroy)
            return;
        adapter = new OnlineMusicPagerAdapter(getChildFragmentManager(),
                title, fragments);
        // 给ViewPager设置适配器
        viewPager.setAdapter(adapter);
        // 将TabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Current);

        changeTabsFont();


        // Each call of showData adds another tab listener and another page listener to the same
        // views.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches the page immediately, without the smooth scroll
                // animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // addOnPageChangeListener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Current = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds the client once with double-checked locking on OkHttpClient.class; getJSonData calls
     * it from the loading thread started by start().
     */
    private OkHttpClient getOk() {
        if (okHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (okHttpClient == null) {
                    initOk();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * The returned File is given to Cache as its directory, so cache_xx is a folder under the
     * external storage path, inside AppContextHolder.cachePath.
     */
    private File createCacheFile() {
        String name = "cache_xx";
        String fPath = Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.cachePath + "/.cacheJSONDir";
        return new File(fPath, name);

    }

    /**
     * Builds the shared client with a 100 * 1024 * 1024 = 104,857,600 byte disk cache and 35
     * second connect and read timeouts.
     */
    private void initOk() {
        Cache cache = new Cache(createCacheFile(), 100 * 1024 * 1024);// cache文件夹名称,cache缓存的大小
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // As a network interceptor it runs only on responses that come from the network, replacing
        // their cache headers before the cache stores them.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                // 判断网络情况
                if (NetworkUtil
                        .isNetworkAvailable(AppContextHolder.appContext)) {// 有网络时缓存1天
                    // 60 * 60 * 24 = 86,400 seconds, so with a network available a stored page
                    // counts as fresh for one day.
                    int onLineCacheTime = 60 * 60 * 24;
                    response = response.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + onLineCacheTime).build();
                } else {// 无网络时缓存28天
                    // 60 * 60 * 24 * 28 = 2,419,200 seconds of allowed staleness when NetworkUtil
                    // reports no network.
                    int offLineCacheTime = 60 * 60 * 24 * 28;
                    response = response
                            .newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control",
                                    "public, only-if-cached, max-stale="
                                            + offLineCacheTime).build();
                }
                return response;
            }
        });
        builder.cache(cache);
        builder.connectTimeout(35, TimeUnit.SECONDS);
        builder.readTimeout(35, TimeUnit.SECONDS);
        okHttpClient = builder.build();
    }

    /**
     * Non-null while a retry dialog exists, so further parse failures do not open another one.
     */
    private FlowTipsDialog exitDialog;


    /**
     * 解析Json数据并加入tracksBeanAll，解析失败时弹出重试对话框
     */
    private void jsonAnnlysis(String object) {

        // If the text parses to null or has no track list, the resulting NullPointerException also
        // lands in the catch and opens the dialog.
        if (object != null) {
            gson = new Gson();
            try {
                musicData = gson.fromJson(object, OnlineMusicData.class);
                tracksBeans = musicData.getTracks();
                tracksBeanAll.addAll(tracksBeans);
            } catch (Exception e) {
                if (exitDialog == null) {
                    try {
                        // getActivity() is null once the fragment is detached; the
                        // NullPointerException that follows is caught by the inner catch and no
                        // dialog appears.
                        if (!getActivity().isDestroyed()) {
                            progress_ll.setVisibility(View.GONE);
                            exitDialog = new FlowTipsDialog(mcontext);
                            exitDialog.show();
                            exitDialog.setCancel(getString(R.string.dialog_cancel));
                            exitDialog.setOk(getString(R.string.dialog_ok));
                            exitDialog.setTitleContext(getString(R.string.dialog_tips));
                            exitDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int id = v.getId();
                                    // Cancel only dismisses the dialog; exitDialog stays set, so
                                    // later parse failures in this fragment open no new dialog.
                                    if (id == R.id.btn_exit_cancel) {
                                        exitDialog.dismiss();
                                    } else if (id == R.id.btn_exit_ok) {
                                        // Retry drops the pages loaded so far and ignores
                                        // answers still in flight, so start() fetches all pages again.
                                        loadRound++;
                                        pendingPages = 0;
                                        count = 1;
                                        tracksBeanAll.clear();
                                        progress_ll.setVisibility(View.VISIBLE);
                                        // callStartSum is already above 1 here, and the list is
                                        // empty and nothing is pending, so this start() call
                                        // fetches all eleven pages again.
                                        start();
                                        exitDialog.dismiss();
                                        exitDialog = null;
                                    }
                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }
    }


    /**
     * Copies the stream into memory in 1024-byte chunks until read returns 0 or less, then decodes
     * the bytes as UTF-8. The stream itself is closed by the caller through the response body.
     */
    public String inputStream2String(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            byte[] bytes = new byte[1024];

            for (int len = -1; (len = in.read(bytes)) > 0; ) {
                out.write(bytes, 0, len);

            }
            out.flush();

            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here.
            return out.toString("UTF-8");
        } catch (Throwable t) {
            // Any throwable, checked or not, is rethrown unchanged, so the caller's catch in
            // onResponse sees the original IOException.
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the compiler demands no throws clause for
        // checked exceptions; the method never returns, and its return type only lets callers
        // write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Keeps the context for the dialog and makes the first start() call, which only counts,
     * because the views start() touches do not exist yet.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.mcontext = activity;
        start();
    }

    private View viewLine;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The progress bar and the no-network text are found here; the tabs and pager are only
        // filled later by showData.
        View view = inflater.inflate(R.layout.fragment_onlinemusic_list, container, false);


        tabLayout = (TabLayout) view.findViewById(R.id.online_viewpager_tab);

        viewPager = (MyViewPager) view.findViewById(R.id.online_viewpager);
        progress_ll = view.findViewById(R.id.prpgress_ll);
        seekBar = (SeekBar) view.findViewById(R.id.view_music_controller);
        seekBarTv = (TextView) view.findViewById(R.id.tv_progress);
        seekBarTv.setTypeface(MusicSysConfig.TextFont);

        viewLine =  view.findViewById(R.id.view);
        // The divider stays hidden until showData has data to show.
        viewLine.setVisibility(View.GONE);
        noNetwork = (TextView)view.findViewById( R.id.txt_online_on_internet);
        noNetwork.setTypeface(MusicSysConfig.TextFont);
        ((TextView)view.findViewById( R.id.loading_text)).setTypeface(MusicSysConfig.TextFont);

        return view;
    }

    private boolean isDestroy = false;
    @Override
    public void onDestroy() {
        // Set first so that a showData already posted to handler stops before binding anything.
        isDestroy = true;
        super.onDestroy();
        if (okHttpClient != null)
            okHttpClient.dispatcher().cancelAll();
        clearFragmentCache();
        if (adapter != null) {
            adapter = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (exitDialog != null)
            exitDialog = null;
    }

    /**
     * Usually the second start() call, which begins the first fetch; later resumes fetch only
     * while no tracks are stored and nothing is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    /**
     * callStartSum gates loading: onAttach makes the first call and only counts, so fetching
     * starts from the second call (normally the first onResume). Pages are requested only while
     * tracksBeanAll is empty and no page is still pending, so a resume after data has arrived or
     * while pages are in flight does not fetch again.
     */
    private void start() {
        callStartSum++;
        if (callStartSum > 1) {

            if (tracksBeanAll.size() == 0 && pendingPages == 0) {
                // pendingPages is set before the thread starts, so a second start() that arrives
                // right away sees pending pages and sends no duplicate requests.
                pendingPages = 11;
                // The thread only enqueues the calls, which run asynchronously, but building the
                // client and its cache directory also happens here rather than on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getJSonData(convertKitkatUrl(url1));
                        getJSonData(convertKitkatUrl(url2));
                        getJSonData(convertKitkatUrl(url3));
                        getJSonData(convertKitkatUrl(url4));
                        getJSonData(convertKitkatUrl(url5));
                        getJSonData(convertKitkatUrl(url6));
                        getJSonData(convertKitkatUrl(url7));
                        getJSonData(convertKitkatUrl(url8));
                        getJSonData(convertKitkatUrl(url9));
                        getJSonData(convertKitkatUrl(url10));
                        getJSonData(convertKitkatUrl(url11));
                    }
                }).start();
            }
            // Runs on every call after the first, hiding the no-network text even when no new
            // fetch begins.
            noNetwork.setVisibility( View.GONE);
        }
    }

    private String convertKitkatUrl(String url) {
        url = NetworkUtil.localUrl(url);
        if (url != null && Build.VERSION.SDK_INT <= 19 && url.contains("https")) {
            return "http" + url.substring(5);
        }
        return url;
    }
}
