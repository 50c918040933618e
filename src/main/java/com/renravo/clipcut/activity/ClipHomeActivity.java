/*
 * Builds the video editor's home screen. It connects entry buttons to the editing, single-clip
 * tool, settings, help and studio screens, lists up to three recent project drafts, and switches
 * the premium, feedback and effect buttons by subscription state. When permissions are required,
 * onCreate requests them. Once they are satisfied, and on every onStart, drafts are rescanned on a
 * worker thread and the tiles are rebuilt on the main thread through the shared handler. The
 * clickButton flag blocks a second launch until onResume clears it. Bitmaps loaded in onStart and
 * during draft building are recycled in onStop, and queued handler work is dropped in onDestroy.
 */
package com.renravo.clipcut.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.utils.AppInitializer;
import com.renravo.clipcut.utils.PermissionsHelper;
import com.renravo.clipcut.widgets.InstagramDialog;
import com.renravo.clipcut.widgets.RecommendDialog;
import com.renravo.clipcut.widgets.UpdateWarnView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ClipOutClass;
import com.briveno.clipping.clipcut.videomaker.videopro.other.RateApp;

import app.ad.SplashAd;
import lib.bitmap.asset.util.AssetBitmapLoader;
import app.share.VideoShare;
import app.packages.PackageNames;
import app.store.MarketUtil;

import com.mivimex.filebrowser.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.util.BitmapLoader;
import mobi.alriro.ffplayerlib.util.ThumbnailCache;
import mobi.alriro.ffplayerlib.util.VideoThumbnailUtil;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.rate.RateManager;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class ClipHomeActivity extends FragmentActivityTemplate implements PermissionsHelper.Callback {

    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String dir = Environment.getExternalStorageDirectory().getPath() + "/MyMovie/.music/";
    /**
     * Reassigned in onCreate, so it points at the most recently created home instance.
     */
    public static ClipHomeActivity mHome;
    /**
     * Key and value pair for showUpdatehWarn: the warning appears once for each distinct code
     * stored under this key.
     */
    public static final String UPDATE_KEY = "update_key";
    public static final int UPDATE_KEY_CODE = 202003;

    /**
     * The help red dot stays hidden once the int stored under this key reaches HOME_HELP_VALUE;
     * the help button writes that value.
     */
    private static final String HOME_HELP_KEY = "new_home_help";
    private static final int HOME_HELP_VALUE = 1;

    private RelativeLayout startLayout;

    private View editButton;

    private View settingButton;
    private View effectButton;
    private TextView effectText;
    private ImageView effectImage;
    private View helpButton;

    private RelativeLayout rlBgView;

    private UpdateWarnView updateWarnView; //更新警告

    private PermissionsHelper mPermissionsHelper;
    /**
     * Set by the permission callbacks and by onResume; a failed required set finishes the activity
     * instead.
     */
    private boolean mPermissionsSatisfied = false;

    private Handler handler = new Handler();

    private View proButton;
    private View proMailButton;
    ImageView ad_identification;
    /**
     * Guards most navigation buttons against double taps: the first tap sets it, and onResume
     * resets it when the user returns.
     */
    private boolean clickButton;

    private SplashAd loadSplashTTAD;
    boolean isCreate = true;
    private boolean isCreateAD = true;

    private ImageView bgImage;

    private LinearLayout draftContainer;
    /**
     * Thumbnails currently shown in draft tiles; showDraftRunnable and onStop lock on this list
     * before recycling and clearing it.
     */
    private List<ImageView> draftImageViews;

    /**
     * Sets a draft tile's picture: a null or damaged draft, or an invalid current memento, gets
     * the missing-draft icon at once. Otherwise the first clip's frame is decoded on a new thread
     * and posted back to the main thread. A null first path leaves the view as it was.
     */
    private void buildDraftIcon(final ProjectDraft projectDraft, final ImageView imageView) {
        if (projectDraft == null || projectDraft.checkDamage()) {
            imageView.setImageResource(R.mipmap.img_draft_miss_icon);
        } else {
            final ProjectMemento projectMemento = projectDraft.getNowMemento();
            if (projectMemento.checkValid()) {
                new Thread(() -> {
                    final String firstVideoPath = projectMemento.firstVideoPath();
                    if (firstVideoPath == null)
                        return;

                    // Square thumbnail edge in pixels: for example, a 720-wide screen keeps 220,
                    // while a 540-wide or narrower screen drops to 150.
                    int draftSize = 220;

                    int mainSW = DisplayUtil.getScreenWidth(ClippingApplication.context);
                    if (mainSW <= 540) {
                        draftSize = 150;
                    }

                    Bitmap bitmap;
                    if (firstVideoPath.contains("file://")) {
                        Uri uri = Uri.parse(firstVideoPath);
                        bitmap = BitmapLoader.loadBitmap(ClippingApplication.context, uri, draftSize);
                    } else {
                        bitmap = VideoThumbnailUtil.createThumbnail(firstVideoPath,
                                draftSize, draftSize);
                    }

                    // Views may only be touched on the main thread; a failed decode or an already
                    // recycled bitmap leaves the tile unchanged.
                    handler.post(() -> {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }).start();
            } else {
                imageView.setImageResource(R.mipmap.img_draft_miss_icon);
            }
        }
    }

    /**
     * On devices the billing manager supports, exactly one of the upgrade and feedback buttons is
     * visible, depending on subscriber status; unsupported devices hide both. It runs on every
     * onResume and from the billing listener, then refreshes the effect button, which also depends
     * on subscriber state.
     */
    private void checkVIP() {
        if (BillingManger.getInstance(ClippingApplication.context).isSupportDevice()) {
            if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {
                proMailButton.setVisibility(View.VISIBLE);
                proButton.setVisibility(View.GONE);
            } else {
                proButton.setVisibility(View.VISIBLE);
                proMailButton.setVisibility(View.GONE);
            }

        } else {
            proButton.setVisibility(View.GONE);
            proMailButton.setVisibility(View.GONE);
        }
        setEffectState();
    }

    /**
     * Repeat calls do nothing once the view has been removed and the field nulled.
     */
    private void delUpdateWarn() {
        if (updateWarnView != null) {
            rlBgView.removeView(updateWarnView);
            updateWarnView.onDismiss();
            updateWarnView = null;
        }
    }

    /**
     * Asks whether to follow the account; the yes button opens it through clickFollow, and both
     * buttons close the dialog.
     */
    private void dialogFollow() {
        final InstagramDialog dialog = new InstagramDialog(this);
        dialog.show();
        dialog.setTitleText(R.string.home_dialog_ins, ClippingApplication.TextFont);
        dialog.setOkButton(R.string.home_dialog_yes, ClippingApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFollow();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.studio_dialog_no, ClippingApplication.TextFont, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme must be set before super.onCreate and setContentView for the window to use it.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mHome = this;

        // Reads the same preference the help button writes, so the dot disappears for good after
        // the first help visit.
        if (PreferenceUtil.getInt(this, "Tag", HOME_HELP_KEY) >= HOME_HELP_VALUE) {
            findViewById(R.id.sticker_red_dot).setVisibility(View.GONE);
        }
        startLayout = findViewById(R.id.startup_page_layout);

        settingButton = findViewById(R.id.btn_home_setting);
        editButton = findViewById(R.id.btn_home_edit);
        effectButton = findViewById(R.id.btn_video_effects);
        effectText = findViewById(R.id.txt_video_effects);
        effectImage = findViewById(R.id.img_video_effects);
        helpButton = findViewById(R.id.btn_home_help);
        rlBgView = findViewById(R.id.rl_start);

        settingButton.setOnClickListener(view -> {
            if (!clickButton) {
                clickButton = true;
                startActivity(new Intent(this, ClipSettingActivity.class));
            }
        });
        editButton.setOnClickListener(view -> {
            if (!clickButton) {
                clickButton = true;
                startActivity(new Intent(this, ClipMixGalleryActivity.class));
            }
        });

        // Subscribers, and builds with ClipSysConfig.isChina set, only record a rating through
        // RateManager. Other users get the companion app opened at its home activity if it is
        // installed, or a recommendation dialog if not. This button does not use the clickButton
        // guard.
        effectButton.setOnClickListener(v -> {
            if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {
                RateManager.markRated(this);
                return;
            }
            if (ClipSysConfig.isChina) {
                RateManager.markRated(this);
            } else {
                if (MarketUtil.isInstalled(this, "videoeditor.videoeffects.slideshow.musicvideomaker")) {
                    MarketUtil.openApp(this, "videoeditor.videoeffects.slideshow.musicvideomaker",
                            "videoeditor.videoeffects.slideshow.musicvideomaker.movieeffects.activity.HomeActivity");
                } else {
                    new RecommendDialog(ClipHomeActivity.this).show();
                }
            }
        });
        helpButton.setOnClickListener(v -> {
            if (!clickButton) {
                clickButton = true;
                // Written only once; later taps skip the preference write and the view lookup.
                if (PreferenceUtil.getInt(this, "Tag", HOME_HELP_KEY) != HOME_HELP_VALUE) {
                    PreferenceUtil.putInt(this, "Tag", HOME_HELP_KEY, HOME_HELP_VALUE);
                    findViewById(R.id.sticker_red_dot).setVisibility(View.GONE);
                }
                startActivity(new Intent(this, ClipHelpActivity.class));
            }
        });

        // Each tool is reached through the gallery, which receives the tool's class name.
        findViewById(R.id.btn_home_speed).setOnClickListener(view -> openOneVideoTool(ClipSpeedActivity.class));
        findViewById(R.id.btn_home_reverse).setOnClickListener(view -> openOneVideoTool(ClipReversedActivity.class));
        findViewById(R.id.btn_home_mp3).setOnClickListener(view -> openOneVideoTool(ClipVideoToMP3Activity.class));

        findViewById(R.id.btn_move).setOnClickListener(view -> {
            if (!clickButton) {
                clickButton = true;
                startActivity(new Intent(this, ClipStudioActivity.class));
            }
        });

        //-----------vip-------------

        proButton = findViewById(R.id.btn_vip);
        // Opens the upgrade screen with a top slide-in transition.
        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClipHomeActivity.this, ClipRecommendProActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.top_in, R.anim.top_exit);
            }
        });

        proMailButton = findViewById(R.id.btn_vip_feedback);
        proMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailFeedback(ClipHomeActivity.this);
            }
        });

        ad_identification = findViewById(R.id.ad_Identification);

        bgImage = findViewById(R.id.image_bg);

        draftContainer = findViewById(R.id.home_draft_container);


        if (PermissionsHelper.isRequired()) {
            setupPermissions();
        }

        // Billing updates call checkVIP so both premium buttons follow purchases without leaving
        // the screen.
        BillingManger.getInstance(ClippingApplication.context)
                .setListener(new BillingManger.updateListener() {
                    @Override
                    public void updateUI() {

                        checkVIP();
                    }
                });
        // The splash ad is attempted only under the ClipSysConfig.isChina setting.
        if (ClipSysConfig.isChina) {
            loadTTSplashAd();
        }
        loadInterstitial();

        iniSaveFolderPath();

        // Created before onStart's first draft scan, because showDraftRunnable and onStop lock on
        // this list.
        draftImageViews = new ArrayList<>();

        setTextFont(R.id.txt_home_buttons, R.id.edit_txt, R.id.txt_video_effects, R.id.edit_help, R.id.txt_drafts, R.id.txt_draft_more);

        // Runs AppInitializer off the main thread after a 100 ms pause; an interrupted sleep is
        // printed and initialization still proceeds.
        new Thread(() -> {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppInitializer.init(ClippingApplication.context);
        }).start();
    }


    /** Opens the gallery for one video, which then opens the given one-clip tool. */
    private void openOneVideoTool(Class<?> tool) {
        if (!clickButton) {
            clickButton = true;
            startActivity(new Intent(this, ClipMixGalleryActivity.class)
                    .putExtra(ClipMixGalleryActivity.ONE_VIDEO_TOOL_KEY, tool.getName()));
        }
    }

    /**
     * If a custom save folder is configured but StorageUtils cannot ensure it exists, both the
     * in-memory path and root, and both stored preferences, are reset to empty. A null or empty
     * path skips the check.
     */
    private void iniSaveFolderPath() {
        String path = AppContextHolder.filePath;
        if (path != null && !path.equals("")) {
            String rootPath = AppContextHolder.saveFolderRoot;
            if (!StorageUtils.ensureExternalDirectory(this, rootPath, AppContextHolder.filePath)) {
                AppContextHolder.filePath = "";
                AppContextHolder.saveFolderRoot = "";
                PreferenceUtil.putValue(this, "select_folder_save_prefs_name", "select_folder_save_key", "");

                PreferenceUtil.putValue(this, "select_folder_save_root_path", "select_folder_save_root_path_key", "");
            }
        }
    }

    /**
     * Inflates one draft tile, sized so three fit the width minus 60dp. For example, on a 1080 px
     * screen at density 3: 1080 − 180 = 900, so 300 px wide and round(300 × 1.15) = 345 px high.
     * Adding 5dp start and end margins gives three tiles 990 px in total.
     */
    private void loadDraft(ProjectDraft projectDraft) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View draftView = inflater.inflate(R.layout.item_home_draft, null, false);

        int p1 = DisplayUtil.dip2px(this, 1f);
        int p5 = DisplayUtil.dip2px(this, 5f);

        int width = DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 60f);
        int singleWidth = width / 3;
        int singleHeight = Math.round(singleWidth * 1.15f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleWidth, singleHeight);
        params.setMarginStart(p5);
        params.setMarginEnd(p5);
        params.topMargin = p1;
        params.bottomMargin = p1 * 2;

        draftContainer.addView(draftView, params);

        ImageView imageView = draftView.findViewById(R.id.image_view);
        // Tracked so the next rebuild or onStop can recycle this tile's bitmap.
        draftImageViews.add(imageView);

        draftView.findViewById(R.id.btn_draft_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Damage and validity are checked again at tap time, since the draft may have
                // changed since the tile was built.
                if (!clickButton) {
                    clickButton = true;
                    if (projectDraft.checkDamage()) {
                        return;
                    }
                    ProjectMemento memento = projectDraft.getNowMemento();
                    if (!memento.checkValid()) {
                        return;
                    }
                    Intent intent = new Intent(ClipHomeActivity.this, ClipVideoActivity.class);
                    intent.putExtra("project_type_key", 4);
                    // Only the type value 4 travels in the intent; the draft itself is stored in
                    // ProjectDraftHolder before the editor starts.
                    ProjectDraftHolder.SetProjectDraft(projectDraft);
                    startActivity(intent);
                }
            }
        });
        buildDraftIcon(projectDraft, imageView);
    }

    /**
     * Shows the startup layout, then after 400 ms loads the optional splash ad class by
     * reflection. If it is found and is a SplashAd, it shows into the startup layout, initializes,
     * and adds its own view to rl_start. Any other outcome, including a missing class or a thrown
     * exception, hides the startup layout.
     */
    private void loadTTSplashAd() {

        startLayout.setVisibility(View.VISIBLE);

        final RelativeLayout finalAd = startLayout;

        handler.postDelayed(() -> {

            try {
                // the splash ad module is optional and looked up at runtime
                Class<?> aClass = (Class.forName("mobi.alriro.toutiaoad.TTSplashAD"));
                if (aClass != null) {

                    Object o = aClass.getConstructor().newInstance();
                    if (o instanceof SplashAd) {
                        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_start);
                        loadSplashTTAD = (SplashAd) o;
                        loadSplashTTAD.show(this, finalAd, "YOUR_SPLASH_AD_SLOT_ID");
                        loadSplashTTAD.initAD();
                        rl.addView(loadSplashTTAD.getRlsp());
                    } else {
                        finalAd.setVisibility(View.GONE);
                    }

                } else {
                    finalAd.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                finalAd.setVisibility(View.GONE);
            }


        }, 400);
    }

    private void loadInterstitial() {
    }

    /**
     * Always asks for wake lock, storage, audio recording and audio settings; when the optional ad
     * class is on the classpath, phone state and coarse location are added. Results arrive through
     * onPermissionsSatisfied or onPermissionsFailed.
     */
    private void setupPermissions() {
        mPermissionsHelper = PermissionsHelper.create(this);
        boolean needCheckPhone = false;
        Class<?> clazz = null;
        try {
            clazz = Class.forName("mobi.alriro.tencentad.advertisement.TencentSplashAD");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // the Tencent ad module additionally needs phone state and location
        if (clazz != null) {
            needCheckPhone = true;
        }
        if (needCheckPhone) {
            mPermissionsHelper.request("android.permission.WAKE_LOCK", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS",
                    "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION");
        } else {
            mPermissionsHelper.request("android.permission.WAKE_LOCK", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
        }
    }

    /**
     * Each id must resolve to a TextView in the current layout; an id that is not found yields
     * null and setTypeface throws.
     */
    private void setTextFont(int... array) {
        for (int id : array) {
            TextView textView = findViewById(id);
            textView.setTypeface(ClippingApplication.TextFont);
        }
    }

    /**
     * Shows a full-screen warning only when the int stored under the key differs from code,
     * storing code first. For example, stored 0 and code 202003 shows the warning and stores
     * 202003, so the next call with 202003 shows nothing even if the warning was never dismissed.
     */
    private void showUpdatehWarn(String key, int code) {
        final int tag = PreferenceUtil.getInt(this, "Tag", key);
        if (tag != code) {
            PreferenceUtil.putInt(this, "Tag", key, code);
            updateWarnView = new UpdateWarnView(this);
            rlBgView.addView(updateWarnView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            updateWarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click reported for the tv_yes id removes the warning.
                    if (v.getId() == R.id.tv_yes) {
                        delUpdateWarn();
                    }
                }
            });
        }
    }

    /**
     * If the app is installed, opens the profile URL with the intent restricted to that app's
     * package, printing any launch failure. Otherwise it opens the app's store listing with any
     * handler for the link.
     */
    private void clickFollow() {
        if (VideoShare.isInstagramInstalled(ClipHomeActivity.this)) {
            try {
                Uri uri = Uri.parse("http://instagram.com/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(PackageNames.INSTAGRAM);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String downUrl = "https://play.google.com/store/apps/details?id=com.instagram.android";
            Uri uri = Uri.parse(downUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Every key passes through here before default handling. When a splash ad exists and its
     * onBack returns false, a rate prompt is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (loadSplashTTAD != null && !loadSplashTTAD.onBack()) {
            RateApp.showRateLater(ClipHomeActivity.this, 1, true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the splash ad it may not skip ahead while the activity is paused.
        if (loadSplashTTAD != null) {
            loadSplashTTAD.setCanJump(false);
        }

    }

    /**
     * Checks only a minimal subset instead of everything requested. With the optional ad class
     * present, wake lock, storage and phone state are required; otherwise only wake lock and
     * storage are required. Audio and location denials never close the screen. A missing required
     * permission shows a toast and finishes the activity. Unlike onPermissionsSatisfied, this path
     * starts no draft scan.
     */
    @Override
    public void onPermissionsFailed(String[] mPermissions) {
        boolean hasRequired;
        Class<?> clazz = null;
        try {
            clazz = Class.forName("mobi.alriro.tencentad.advertisement.TencentSplashAD");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            String[] tencentADPermissions = {"android.permission.WAKE_LOCK",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE"
            };
            hasRequired = mPermissionsHelper.hasPermissions(tencentADPermissions);
        } else {
            String[] basePermissions = {"android.permission.WAKE_LOCK",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };
            hasRequired = mPermissionsHelper.hasPermissions(basePermissions);
        }

        if (hasRequired) {
            mPermissionsSatisfied = true;
        } else {
            mPermissionsSatisfied = false;
            Resources resources = getResources();
            String s = resources.getString(R.string.toast_add_permissions);
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onPermissionsSatisfied() {
        mPermissionsSatisfied = true;

        // Permission to read storage is now in place, so drafts are scanned at once instead of
        // waiting for the next onStart.
        searchDraft();
    }

    /**
     * Runs on the main thread after a scan and rebuilds the draft row from scratch, so repeated
     * scans never stack tiles. Drafts are walked in manager order, skipping damaged ones and
     * invalid mementos, until three tiles exist. For example, [valid, damaged, valid, valid,
     * valid] shows indices 0, 2 and 3.
     */
    private Runnable showDraftRunnable = () -> {
        final ProjectDraftManager manager = ProjectDraftManager.getInstance();

        draftContainer.removeAllViews();

        synchronized (draftImageViews) {

            // Old bitmaps are recycled before their views are dropped from the list, or they could
            // no longer be reached for recycling.
            for (ImageView imageView : draftImageViews) {
                AssetBitmapLoader.recycle(imageView);
            }

            draftImageViews.clear();

            int showDraftCount = 3;
            // The header, divider and 30dp margin follow the manager's raw count, not the number
            // of tiles actually added.
            if (manager.getCount() > 0) {
                for (int i = 0, count = 0; count < showDraftCount && i < manager.getCount(); i++) {
                    ProjectDraft projectDraft = manager.getDraft(i);
                    if (projectDraft.checkDamage()) {
                        continue;
                    }
                    ProjectMemento memento = projectDraft.getNowMemento();
                    if (!memento.checkValid()) {
                        continue;
                    }
                    loadDraft(projectDraft);
                    count++;
                }
                findViewById(R.id.draft_text_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.draft_line_layout).setVisibility(View.VISIBLE);
                View draftLayout = findViewById(R.id.draft_layout);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) draftLayout.getLayoutParams();
                layoutParams.bottomMargin = DisplayUtil.dip2px(this, 30f);
                draftLayout.setLayoutParams(layoutParams);
            } else {
                findViewById(R.id.draft_text_layout).setVisibility(View.GONE);
                findViewById(R.id.draft_line_layout).setVisibility(View.GONE);
                View draftLayout = findViewById(R.id.draft_layout);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) draftLayout.getLayoutParams();
                layoutParams.bottomMargin = 0;
                draftLayout.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Recycles both startup bitmaps before hiding the layout that shows them.
     */
    private void hiddeStartLayout() {
        ImageView imageViewStart = findViewById(R.id.image_start_view);
        ImageView imageViewLogo = findViewById(R.id.image_start_logo);

        AssetBitmapLoader.recycle(imageViewStart);
        AssetBitmapLoader.recycle(imageViewLogo);

        findViewById(R.id.start_layout).setVisibility(View.GONE);
    }

    private void showStartLayout() {

        findViewById(R.id.start_layout).setVisibility(View.VISIBLE);

        ImageView imageViewStart = findViewById(R.id.image_start_view);
        ImageView imageViewLogo = findViewById(R.id.image_start_logo);

        Bitmap bitmapStart;
        Bitmap bitmapLogo;

        // On screens ClipSysConfig treats as small, the background is loaded with an extra
        // argument of 2 passed to the loader.
        if (ClipSysConfig.isMinScreen()) {
            bitmapStart = AssetBitmapLoader.loadBitmap(this.getResources(), "home/mymovie_spl_us.webp",
                    2);
        } else {
            bitmapStart = AssetBitmapLoader.loadBitmap(this.getResources(), "home/mymovie_spl_us.webp");
        }

        bitmapLogo = AssetBitmapLoader.loadBitmap(this.getResources(), "home/img_homepage_text_us.png");

        imageViewStart.setImageBitmap(bitmapStart);
        imageViewLogo.setImageBitmap(bitmapLogo);

        // The startup layout is hidden and its bitmaps recycled 3 seconds later through the shared
        // handler.
        handler.postDelayed(this::hiddeStartLayout, 3000);
    }

    @Override
    protected void onResume() {
        // The splash ad resumes before the activity's own onResume.
        if (loadSplashTTAD != null) {
            loadSplashTTAD.onResume();
        }
        super.onResume();
        clickButton = false;
        // When permissions are required but not yet confirmed, a helper that was never created
        // counts as satisfied; otherwise its isGranted result decides.
        if (PermissionsHelper.isRequired() && !mPermissionsSatisfied) {
            if (mPermissionsHelper != null) {
                if (mPermissionsHelper.isGranted()) {
                    mPermissionsSatisfied = true;
                }
            } else {
                mPermissionsSatisfied = true;
            }
        }
        if (!ClipSysConfig.isChina) {
            if (isCreate) {
                isCreate = false;
            }
        }
        // Runs on every resume so subscription changes made on other screens appear on return.
        checkVIP();
    }

    /**
     * Scans storage for drafts on a new thread, then posts the tile rebuild to the main thread. It
     * is called from onStart and from onPermissionsSatisfied, so two scans can overlap; each
     * posted rebuild clears the row first.
     */
    private void searchDraft() {
        new Thread() {
            @Override
            public void run() {
                ProjectDraftManager.getInstance().searchNativeDrafts();
                handler.post(showDraftRunnable);
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on every start because onStop recycles this bitmap.
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(this.getResources(), "home/img_home_bg.jpg");
        bgImage.setImageBitmap(bitmap);

        searchDraft();
    }


    /**
     * Sets the effect button to one of three states. Under the isChina setting it becomes a rating
     * button. Subscribers get a differently labelled rating button. Other users get the
     * companion-app button, with the ad marker shown only while that app is not installed.
     */
    public void setEffectState() {
        if (ClipSysConfig.isChina) {
            effectImage.setImageResource(R.drawable.btn_home_score_selector);
            ad_identification.setVisibility(View.GONE);
            effectText.setText(R.string.evaluate);
        } else {
            if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {
                effectImage.setImageResource(R.drawable.btn_home_score_selector);
                ad_identification.setVisibility(View.GONE);
                effectText.setText(R.string.vip_rate);
            } else {
                effectImage.setImageResource(R.drawable.btn_home_effect_selector);
                effectText.setText(R.string.mago_video);
                if (MarketUtil.isInstalled(this, "videoeditor.videoeffects.slideshow.musicvideomaker")) {
                    ad_identification.setVisibility(View.GONE);
                } else {
                    ad_identification.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Both super.onStop and the splash ad's onStop sit in one try block, so a failure in
        // either is printed and bitmap recycling below still runs.
        try {
            super.onStop();
            if (loadSplashTTAD != null) {
                loadSplashTTAD.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AssetBitmapLoader.recycle(bgImage);

        // Locked on the same list as showDraftRunnable, so a rebuild and this cleanup do not
        // interleave.
        synchronized (draftImageViews) {
            for (ImageView imageView : draftImageViews) {
                AssetBitmapLoader.recycle(imageView);
            }

            draftImageViews.clear();
        }
    }

    public void showInterstitial() {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void clickAds(View view) {
    }

    public void clickStudio(View view) {
        startActivity(new Intent(this, ClipStudioActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including the splash lookup, the startup
        // hide and a queued draft rebuild.
        handler.removeCallbacksAndMessages(null);
        ThumbnailCache.getInstance().clear();
    }

    public void clickMoreApp(View view) {
    }

    /**
     * Shows a named native view in the given activity after 3 seconds. It uses a new Handler bound
     * to the calling thread's looper, so onDestroy's cleanup of the field handler does not cancel
     * it.
     */
    public void showNative(final Activity acty) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipOutClass.showNativeWithNameView("native_demo", acty, "ads_view");
            }
        }, 3000);
    }

    /**
     * Builds a multi-item send intent typed message/rfc822, with a subject that includes
     * AppContextHolder.cachePath. Any Throwable, such as no activity being able to handle the
     * intent, is caught and printed.
     */
    private void toMailFeedback(Activity context) {
        try {
            String[] emailReciver = {"support@feedback.example"};
            emailReciver[0] = "support@feedback.example";
            String[] emailCCs = {};
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
            email.putExtra(Intent.EXTRA_CC, emailCCs);
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback to " + AppContextHolder.cachePath);
            email.setType("message/rfc822");
            Intent.createChooser(email, "Choose Email Client");
            context.startActivity(email);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }
}
