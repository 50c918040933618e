/*
 * Builds the settings screen. onCreate inflates the layout, applies the shared typeface to a fixed
 * list of labels, fills in the save path and version text, and wires a click handler to each row.
 * The handlers open Instagram or YouTube, mark the app as rated, compose a feedback mail, toggle a
 * hashtag flag kept in the "sysconfig" preferences, launch a folder chooser and start a purchase
 * restore through the billing singleton. The chooser's answer comes back through onActivityResult
 * under request code 210, which updates AppContextHolder, persists the choice and refreshes
 * pathText. Several rows are hidden when ClipSysConfig.isChina is set.
 */
package com.renravo.clipcut.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.mivimex.filebrowser.FolderChooser;

import java.util.Locale;

import app.share.VideoShare;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.rate.RateManager;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class ClipSettingActivity extends FragmentActivityTemplate {
	/**
	 * Gates the restore button so only one purchase check runs at a time. Only the listener's
	 * updateUI callback sets it back to true, so further clicks do nothing until that callback
	 * runs.
	 */
	private boolean firstRestoreClick=true;
	/**
	 * Shows the save folder. onCreate fills it with a default path, and onActivityResult replaces
	 * that with the folder the user picked.
	 */
	private TextView pathText;
	/**
	 * Kept as a field so the click listener can flip its selected state after the preference is
	 * written.
	 */
	private View btnHashtag;

	/**
	 * Prefixes the package's versionName with AppContextHolder.cachePath. If the package lookup
	 * fails, it returns an empty string and the version label stays blank.
	 */
	private String getVersion() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			return AppContextHolder.cachePath + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Mirrors the back icon horizontally and shows the mirrored copy in setting_back.
	 */
	private void setScaleBack()
	{
		ImageView setting_back=(ImageView)findViewById(R.id.setting_back);
		Bitmap btest = BitmapFactory.decodeResource(getResources(), R.mipmap.img_studio_back);
		// The new bitmap has the source's size and config, so the flipped image fills it exactly.
		Bitmap newBitmap = Bitmap.createBitmap(btest.getWidth(), btest.getHeight(),
				btest.getConfig());
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 消除锯齿
		Matrix matrix = new Matrix();
		// Scaling by -1 flips the image around x = 0, which puts it at negative x. The translate
		// by the width moves it back into view. For example, with width 48, source x = 10 maps to
		// -10 and then to 38.
		matrix.setScale(-1, 1);
		matrix.postTranslate(btest.getWidth(), 0);
		canvas.drawBitmap(btest, matrix, paint);
		setting_back.setImageBitmap(newBitmap);
	}

    /**
     * Casts the view to TextView, so each id passed in must name a TextView in activity_setting.
     */
    private void setTextFace(int id){
		((TextView)findViewById(id)).setTypeface(ClippingApplication.TextFont);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The back icon is mirrored only when isArabic is set.
        if(ClipSysConfig.isArabic){
        	setScaleBack();
        }
        findViewById(R.id.btn_set_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Every id here goes through setTextFace, so each must exist in activity_setting as a
		// TextView.
		int ids[] = new int[]{R.id.setting_text,R.id.txt_general,R.id.title_txt_hashtag,R.id.title_txt_feedback,
				R.id.title_txt_rate,R.id.title_txt_path,R.id.txt_follow_us,R.id.title_txt_youtube,R.id.title_txt_instagram,
				R.id.txt_others,R.id.title_txt_version,R.id.title_txt_restore,R.id.text_setting_change_path,
				R.id.txt_user_policy,R.id.txt_privacy_policy};
		for(int i=0;i<ids.length;i++){
			setTextFace(ids[i]);
		}

		pathText = (TextView) findViewById(R.id.txt_path);
		// The initial text is the external storage root joined with cachePath, not
		// AppContextHolder.filePath.
		String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppContextHolder.cachePath;
		pathText.setText(pathName);

        TextView vText = (TextView) findViewById(R.id.txt_version);
        vText.setText(getVersion());

        findViewById(R.id.btn_instagram_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When Instagram is installed, the view intent is pinned to its package. If
				// startActivity throws, the same URL is sent again without a package so any
				// handler, such as a browser, can open it.
				if (VideoShare.isInstagramInstalled(ClipSettingActivity.this)) {
					try {
						Intent likeIng = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://instagram.com/"));
						likeIng.setPackage("com.instagram.android");
						startActivity(likeIng);
					} catch (Exception e) {
						Uri uri = Uri.parse("http://instagram.com/");
						Intent needShare = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(needShare);
					}
				} else {
					Uri uri = Uri.parse("http://instagram.com/");
					Intent needShare = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(needShare);
				}
			}
		});

        findViewById(R.id.btn_youtube_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same pattern as the Instagram row. Try the YouTube app first, then fall back to
				// an unpinned view intent for the same URL.
				if (VideoShare.isYoutubeInstalled(ClipSettingActivity.this)) {
					try {
						Intent likeIng = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.youtube.com/"));
						likeIng.setPackage("com.google.android.youtube");
						startActivity(likeIng);
					} catch (Exception e) {
						Uri uri = Uri.parse("https://www.youtube.com/");
						Intent needShare = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(needShare);
					}
				} else {
					Uri uri = Uri.parse("https://www.youtube.com/");
					Intent needShare = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(needShare);
				}
			}
		});
        findViewById(R.id.btn_rate_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RateManager.markRated(ClipSettingActivity.this);
			}
		});
		findViewById(R.id.btn_feedback_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toMailFeedback(ClipSettingActivity.this);
			}
		});
		btnHashtag = findViewById(R.id.btn_hashtag_ll);
		btnHashtag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A missing value counts as "y" (on). So the first tap on a fresh install writes
				// "n" and deselects, and a later tap on "n" writes "y" and selects.
				String v = PreferenceUtil.getString(ClipSettingActivity.this, "sysconfig", "hashtag");
				if (v == null || "y".equals(v)) {
					PreferenceUtil.putValue(ClipSettingActivity.this, "sysconfig", "hashtag", "n");
					btnHashtag.setSelected(false);
				} else {
					PreferenceUtil.putValue(ClipSettingActivity.this, "sysconfig", "hashtag", "y");
					btnHashtag.setSelected(true);
				}
			}
		});
		// Sets the initial selected state. A missing value is written back as "y" so the default
		// is persisted. Any stored value other than "y" shows the row deselected.
		String v = PreferenceUtil.getString(ClipSettingActivity.this, "sysconfig", "hashtag");
		if (v == null || "y".equals(v)) {
			PreferenceUtil.putValue(ClipSettingActivity.this, "sysconfig", "hashtag", "y");
			btnHashtag.setSelected(true);
		}else{
			btnHashtag.setSelected(false);
		}

		findViewById(R.id.btn_setting_change_path).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ClipSettingActivity.this, FolderChooser.class);
				// Request code 210 must match the check in onActivityResult, or the picked folder
				// is ignored.
				startActivityForResult(intent, 210);
			}
		});

		findViewById(R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The restore path calls checkIsPro and then registers a listener. The listener
				// clears the gate and shows a success or not-VIP toast depending on isVIPUser. The
				// singleton is keyed on the application context, not this activity.
				if (firstRestoreClick) {
					firstRestoreClick = false;
					BillingManger.getInstance(ClippingApplication.context).checkIsPro();
					BillingManger.getInstance(ClippingApplication.context).setListener(new BillingManger.updateListener() {
						@Override
						public void updateUI() {
							firstRestoreClick = true;
							if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {
								Toast.makeText(ClipSettingActivity.this, R.string.vip_restore_success, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ClipSettingActivity.this, R.string.vip_restore, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		if (ClipSysConfig.isChina) {
			findViewById(R.id.btn_restore).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_restore).setVisibility(View.VISIBLE);
		}

		// Hides the general, follow-us and other sections, the policy rows and two divider lines.
		// line1 resolves through the giphy library's R class.
		if (ClipSysConfig.isChina) {
			findViewById(R.id.txt_general).setVisibility(View.GONE);
			findViewById(R.id.btn_hashtag_ll).setVisibility(View.GONE);
			findViewById(R.id.txt_follow_us).setVisibility(View.GONE);
			findViewById(R.id.btn_youtube_ll).setVisibility(View.GONE);
			findViewById(R.id.btn_instagram_ll).setVisibility(View.GONE);
			findViewById(R.id.txt_others).setVisibility(View.GONE);
			findViewById(com.mivimex.giphy.R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			findViewById(R.id.btn_user_policy).setVisibility(View.GONE);
			findViewById(R.id.btn_privacy_policy).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String policy = null;
				String language = Locale.getDefault().getLanguage();
				String country = Locale.getDefault().getCountry();

				// && binds tighter than ||, so each later pair needs both its language and its
				// country. For example, "ar" gives ar_privacy_policy.html, zh-TW gives
				// zh_TW_privacy_policy.html, and zh-CN falls through to privacy_policy.html. Each
				// of these names must exist under assets/policy.
				if ("ar".equals(language) || "es".equals(language) || "pt".equals(language) || "ru".equals(language)) {
					policy = "file:///android_asset/policy/" + language + "_privacy_policy.html";
				} else if ("hi".equals(language) && "IN".equals(country) || "zh".equals(language) && "HK".equals(country) || "zh".equals(language) && "TW".equals(country)){
					policy = "file:///android_asset/policy/" + language + "_" + country + "_privacy_policy.html";
				} else {
					policy = "file:///android_asset/policy/privacy_policy.html";
				}
				// ClipPrivacyPolicyActivity gets the asset URL under "Policy" and the screen title
				// under "name".
				Intent intent =new Intent(ClipSettingActivity.this,ClipPrivacyPolicyActivity.class);
				intent.putExtra("Policy", policy);
				intent.putExtra("name", getResources().getString(R.string.privacy_policy));
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_user_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String policy = null;

				String language = Locale.getDefault().getLanguage();
				String country = Locale.getDefault().getCountry();

				// Uses the same locale rules as the privacy row, but picks the *_user_policy.html
				// asset and takes its title from setting_terms.
				if ("ar".equals(language) || "es".equals(language) || "pt".equals(language) || "ru".equals(language)) {
					policy = "file:///android_asset/policy/" + language + "_user_policy.html";
				} else if ("hi".equals(language) && "IN".equals(country) || "zh".equals(language) && "HK".equals(country) || "zh".equals(language) && "TW".equals(country)) {
					policy = "file:///android_asset/policy/" + language + "_" + country + "_user_policy.html";
				} else {
					policy = "file:///android_asset/policy/user_policy.html";
				}
				Intent intent =new Intent(ClipSettingActivity.this,ClipPrivacyPolicyActivity.class);
				intent.putExtra("Policy", policy);
				intent.putExtra("name", getResources().getString(R.string.setting_terms));
				startActivity(intent);
			}
		});
    }

	/**
	 * Sends an ACTION_SEND_MULTIPLE intent with type message/rfc822, the recipient array, an empty
	 * CC array and the subject "Feedback to " plus cachePath. Every Throwable is caught and
	 * printed, so the app does not crash when no mail app can handle the intent.
	 */
	private void toMailFeedback(Activity context) {
		try {

            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String[] tos = new String[]{"feedback@studio.example"};
			if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()){
				tos = new String[1];
				tos[0] = "feedback@studio.example";
			}else{
				tos = new String[1];
				tos[0] = "feedback@studio.example";
			}
			String[] ccs = new String[0];

			it.putExtra(Intent.EXTRA_EMAIL, tos);
			it.putExtra(Intent.EXTRA_CC, ccs);
			it.putExtra(Intent.EXTRA_SUBJECT, "Feedback to " + AppContextHolder.cachePath);
			it.setType("message/rfc822");
			Intent.createChooser(it, "Choose Email Client");
			context.startActivity(it);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Same mail shape as toMailFeedback, plus a prefilled body asking about translation. Only
	 * Exception is caught here, not every Throwable.
	 */
	private void toMailIocalization() {
		try {

			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String[] tos = {"feedback@studio.example"};
			String[] ccs = {};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_CC, ccs);
			intent.putExtra(Intent.EXTRA_TEXT, "I would like to help you translate the Video Editor. Please contact me. Language:\n");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Localization to " + AppContextHolder.cachePath);
			intent.setType("message/rfc822");
			Intent.createChooser(intent, "Choose Email Client");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// A cancelled or failed pick returns before the request code is checked. On RESULT_OK, the
		// result intent is used without a null check.
		if (Activity.RESULT_OK != resultCode) return;
		if (requestCode == 210) {
			final String retSelectedPath =  result.getStringExtra("data");
			final String rootPath =  result.getStringExtra("rootPath");

			// Only an empty or missing folder path is rejected. rootPath is not checked, so a
			// missing extra is stored as null.
			if (retSelectedPath == null || retSelectedPath.equals("")) return;

			// Updates the in-memory fields first, then saves both values to separate preference
			// files so later launches can restore them. Finally shows the chosen path in place of
			// the default.
			AppContextHolder.filePath = retSelectedPath;
			AppContextHolder.saveFolderRoot     = rootPath;
			PreferenceUtil.putValue(this, "select_folder_save_prefs_name",  "select_folder_save_key", retSelectedPath);
			PreferenceUtil.putValue(this, "select_folder_save_root_path",   "select_folder_save_root_path_key", rootPath);
			pathText.setText(retSelectedPath);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
