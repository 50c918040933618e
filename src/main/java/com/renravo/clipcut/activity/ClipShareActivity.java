/*
 * Turns the static VideoProject into an output file, then lets the user play or share it. On its
 * first onResume the activity sizes the ad area, waits 100 ms, stores a draft of the project
 * through ProjectDraftHolder, and then starts encoding on the main handler through codeing. The
 * int extra under CODING_TYPE_KEY picks the recorder: a reverser, an audio-only encoder, or a
 * video encoder chosen by SDK level. A failed recorder is replaced once by a fallback. While the
 * recorder field is non-null, the back key and the back button ask before leaving. When the
 * listener gets stop, it shows the share views and registers the file with the media store.
 */
package com.renravo.clipcut.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.billing.BillingManger;
import com.renravo.clipcut.widgets.SaveProgressWidget;
import com.renravo.clipcut.widgets.TagDialog;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ClipOutClass;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.ad.AdBanner;
import lib.bitmap.asset.util.AssetBitmapLoader;
import app.packages.PackageNames;
import app.share.VideoShare;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.FrameRecorder;
import mobi.alriro.ffplayerlib.core.Renderable;
import mobi.alriro.ffplayerlib.core.VideoEncoder;
import mobi.alriro.ffplayerlib.core.VideoEncoder2;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.ReverseVideoRecorder;
import mobi.alriro.ffplayerlib.tools.VideoReverseRecorder;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.rate.dialog.ExitDialog2;
import mobi.alriro.lib.sysutillib.DisplayUtil;
import mobi.alriro.lib.sysutillib.PreferenceUtil;

public class ClipShareActivity extends FragmentActivityTemplate
{
    /**
     * These are the values of the int extra under CODING_TYPE_KEY, and a missing extra means
     * EDIT_VIDEO. REVERSE and SPEED also make onDestroy release the project's sources, and
     * VIDEO_TO_MP3 switches the output to audio-only encoding with audio mime types.
     */
    public static final int CODING_TYPE_EDIT_VIDEO = 1;
    public static final String CODING_TYPE_KEY = "coding_type_key";
    public static final int CODING_TYPE_REVERSE = 2;
    public static final int CODING_TYPE_SPEED = 4;
    public static final int CODING_TYPE_VIDEO_TO_MP3 = 3;
    /**
     * The field is static, so it is shared by every instance and outlives the activity. This class
     * never assigns it: it reads it and, in release, empties its lists. click and release return
     * at once when it is null, but codeing and onResume use it unchecked.
     */
    public static VideoProject videoProject;
    private FrameLayout adLayout;
    private ImageView adPreview;
    private FrameLayout ad_View;
    private FrameLayout dialogLayout;
    private LinearLayout llAdd;
    /**
     * It stays true until the end of the first onResume, so the ad sizing and the delayed encoding
     * start happen once even if the activity pauses and resumes again.
     */
    private boolean isCreate = true;
    private AdBanner loadTTNativeBannerAD;
    private DecimalFormat df = new DecimalFormat("#0.0");
    private int codeType = 1;
    /**
     * This value is passed back to ClipVideoActivity under project_type_key when leaving. If the
     * intent lacks the extra, it stays 5.
     */
    private int projectType = 5;

    /**
     * The recorder is null before codeing builds it and again after a successful stop, a second
     * error or a confirmed cancel. The back key and the back button test this field to decide
     * whether encoding is in progress.
     */
    private Renderable recorder;
    /**
     * The first onError sets it, so only one replacement recorder is ever tried. Nothing resets
     * it.
     */
    private boolean fallbackTried = false;

    private SaveProgressWidget saveProgress;
    private ImageView play;
    private View shareContent;

    private TextView processText;
    private TextView saveDoneText;
    private TextView saveProText;
    /**
     * The listener's start sets this wall-clock time, and stop subtracts it from the current time.
     */
    private long start;

    private TagDialog tagDialog;
    private ShareType type;

    /**
     * onResume acquires the lock and onPause releases it, so it is held only while the activity is
     * in the foreground.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * This shows the Instagram tag dialog unless one already exists, and the dialog lives inside
     * dialogLayout. The copy button puts the dialog's tag text on the clipboard, opens Instagram
     * with the saved video and then collapses the dialog. A tap on the dialog root only collapses
     * it, and other ids are ignored.
     */
    private void addTag()
    {
              if (this.tagDialog == null) {
          TagDialog localTagDialog = new TagDialog(this);

            this.tagDialog = localTagDialog;

            this.dialogLayout.addView(this.tagDialog);
            this.tagDialog.setOnClickListener(new View.OnClickListener()
                  {
                  public void onClick(View paramView)
                  {
                          switch (paramView.getId())
                      {
                    default:
                      break;
                    case R.id.btn_dialog_copy:
                      // SDKs above 11 use the ClipData-based clipboard, and older ones fall back
                      // to the text-only android.text.ClipboardManager.
                      if (Build.VERSION.SDK_INT > 11)
                      {
                          ClipboardManager clipboard = (ClipboardManager) ClipShareActivity.this.getSystemService("clipboard");
                          ClipData clip = ClipData.newPlainText("share_ins", ClipShareActivity.this.tagDialog.getTag());
                          clipboard.setPrimaryClip(clip);
                      }
                      else
                      {
                          android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ClipShareActivity.this.getSystemService(CLIPBOARD_SERVICE);
                          clipboard.setText(ClipShareActivity.this.tagDialog.getTag());
                      }
                      // The share passes empty title and text, so the tag reaches Instagram only
                      // through the clipboard.
                      VideoShare.shareVideo(ClipShareActivity.this, PackageNames.INSTAGRAM, "", "" , videoProject.getSaveVideoPath());
                      ClipShareActivity.this.removeTag();
                      return;
                    case R.id.root_dialog:
                       removeTag();
                      return;
                    }
                  }
                });
          return;
        }
    }

    private String buildTransaction(String paramString)
    {
         if (paramString == null){
             return String.valueOf(System.currentTimeMillis());
         }else{
             return paramString + System.currentTimeMillis() ;
         }
    }

    /**
     * This sends a share target to its app through VideoShare with the saved file path, and does
     * nothing if videoProject is null. Only YouTube gets preset hashtag text. Instagram may go
     * through the tag dialog first, and MORE uses the system chooser path.
     */
    private void click(ShareType paramShareType)
    {
        if (videoProject == null) {
            return;
        }
            switch (paramShareType)
        {
          case YOUTUBE:
              VideoShare.shareVideo(this, PackageNames.YOUTUBE, "", "#mymovieapps #videoshop #VivaVideo #Musical.ly #followme" , videoProject.getSaveVideoPath());
              break;
          case INSTAGRAM:

              // The sysconfig preference hashtag decides the Instagram route. A missing value
              // (null) or "y" shows the tag dialog, and any other value shares directly.
              String isClick = PreferenceUtil.getString(this,"sysconfig","hashtag");
              if (isClick == null || "y".equals(isClick)){
                  addTag();


              } else{
                  VideoShare.shareVideo(this, PackageNames.INSTAGRAM, "", "" , videoProject.getSaveVideoPath());
              }

              break;
          case WEIBO:
              VideoShare.shareVideo(this, PackageNames.WEIBO, "", "" , videoProject.getSaveVideoPath());
              break;
          case WEICHAT:
              VideoShare.shareVideo(this, PackageNames.WECHAT, "", "" , videoProject.getSaveVideoPath());
              break;
            case YOUKU:
                VideoShare.shareVideo(this, PackageNames.YOUKU, "", "" , videoProject.getSaveVideoPath());
                break;
          case WHATSAPP:
              VideoShare.shareVideo(this, PackageNames.WHATSAPP, "", "" , videoProject.getSaveVideoPath());
              break;
          case MORE:
              try
              {
                  // The generic ACTION_SEND carries a FileProvider content URI plus a read grant,
                  // so the receiving app can open the file. Failures, such as a path outside the
                  // provider's configured roots, are only logged.
                  File file = new File(videoProject.getSaveVideoPath());
                  Uri uri = FileProvider.getUriForFile(this, "com.renravo.clipcut.fileprovider", file);
                  Intent intent = new Intent(Intent.ACTION_SEND);
                  intent.setType("video/*");
                  intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  intent.putExtra(Intent.EXTRA_STREAM,uri);
                  startActivity(intent);

              }
              catch (Exception localException)
              {
                  localException.printStackTrace();
              }
              break;
          default:
              break;
        }
    }

    /**
     * This builds a recorder if none exists and starts it with a listener that drives the progress
     * UI. For REVERSE it uses ReverseVideoRecorder from SDK 18 and VideoReverseRecorder below
     * that. For VIDEO_TO_MP3 it uses VideoEncoder with the flag true. All other types use
     * FrameRecorder from SDK 21, VideoEncoder2 from 18 and VideoEncoder below that. A recorder
     * that is already set, such as the fallback from onError, is started as it is. Exceptions
     * while building or starting are only logged.
     */
    private void codeing()
    {
        try
        {
          if (recorder == null) {
                  if (codeType == CODING_TYPE_REVERSE){
                      // The Reverse screen's order and audio mode are read by the reversers, as in ReverseDialog.
                      AudioTrack music = videoProject.getMusicParts().isEmpty() ? null : videoProject.getMusicParts().get(0);
                      recorder = Build.VERSION.SDK_INT >= 18 ? new ReverseVideoRecorder(videoProject, videoProject.getVideoPart(0), music)
                              : new VideoReverseRecorder(videoProject, videoProject.getVideoPart(0), music);
                  }else if (codeType == CODING_TYPE_VIDEO_TO_MP3){
                      // The clip's audio alone, into the file the MP3 screen named.
                      recorder = new VideoEncoder(videoProject, true);
                  }else if (Build.VERSION.SDK_INT >= 21){
                      recorder = new FrameRecorder(videoProject);

                  }else if (Build.VERSION.SDK_INT >= 18){
                      recorder = new VideoEncoder2(videoProject);
                  }else{
                      recorder = new VideoEncoder(videoProject);
                  }
          }
            this.recorder.start(new CodingListener() {
                        long sTime;
                        @Override
                        public void codingProgress(int paramInt) {
                            saveProgress.setProgress(paramInt);
                            // The percent text reads paramInt on a 0 to 1000 scale, while the
                            // widget gets the raw value. For example, 500 gives 100 * 0.5 = 50.0.
                            float f1 = 100.0F * (paramInt / 1000.0F);
                            // Rounding mode 0 is BigDecimal.ROUND_UP at two decimals, so any digit
                            // past the second place raises it. 50.0 stays 50.00 and is shown as
                            // "50.00%".
                            float f2 = new BigDecimal(f1).setScale(2, 0).floatValue();
                            saveProText.setText(String.format(Locale.US, "%.2f", f2) + "%");
                        }

                        @Override
                        public void onError() {
                            Log.i("MyData", "recorder  onError");
                            // On error it retries once with the plain VideoEncoder; if that one
                            // fails too, the save stops.
                            // A reverse goes on to the FFmpeg reverser.
                            if (fallbackTried) {
                                // Clearing recorder after the second failure lets the back key and
                                // the back button leave without the confirm dialog.
                                recorder = null;
                                saveProgress.stopSpinning();
                                return;
                            }
                            fallbackTried = true;
                            // The fallback keeps the kind of output. Reverse gets
                            // VideoReverseRecorder with the same first part and music, and every
                            // other type gets VideoEncoder with the audio-only flag set just for
                            // VIDEO_TO_MP3.
                            recorder = codeType == CODING_TYPE_REVERSE ? new VideoReverseRecorder(videoProject, videoProject.getVideoPart(0),
                                    videoProject.getMusicParts().isEmpty() ? null : videoProject.getMusicParts().get(0))
                                    : new VideoEncoder(videoProject, codeType == CODING_TYPE_VIDEO_TO_MP3);
                            // Because recorder is now non-null, the re-entered codeing skips its
                            // creation block and starts this fallback directly.
                            codeing();
                        }

                        @Override
                        public void start() {
                            // The activity field start feeds the elapsed time in stop, and sTime
                            // is the listener's own copy, used only for the log line.
                            start = System.currentTimeMillis();
                            saveProgress.startSpinning();
                            saveProText.setText("0.0%");
                            sTime = System.currentTimeMillis();
                            if (processText != null && videoProject != null) {
                                processText.setText("Save to : " + videoProject.getSaveVideoPath());
                            }
                        }

                        @Override
                        public void stop() {
                            Log.i("MyData", "Recorder Time : " + (System.currentTimeMillis() - sTime));
                            // The toast uses the application context rather than the activity.
                            Toast.makeText(ClippingApplication.context , R.string.save_done, Toast.LENGTH_LONG).show();
                            if (!ClipSysConfig.isChina){
                                processText.setVisibility(View.GONE);
                            }
                            saveProText.setVisibility(View.GONE);
                            saveProgress.stopSpinning();
                            shareContent.setVisibility(View.VISIBLE);
                            play.setVisibility(View.VISIBLE);
                            play.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    Intent localIntent1 = new Intent("android.intent.action.VIEW");
                                    if (videoProject.getSaveVideoPath() != null) {
                                        File file3 = new File(videoProject.getSaveVideoPath());
                                        try {
                                            Uri uri1 = FileProvider.getUriForFile(  ClipShareActivity.this, "com.renravo.clipcut.fileprovider", file3);
                                            if (Build.VERSION.SDK_INT < 23) {
                                                uri1 = Uri.fromFile(file3);
                                            }
                                            localIntent1.addFlags(1);
                                            if (codeType == CODING_TYPE_VIDEO_TO_MP3){
                                                localIntent1.setDataAndType(uri1, "audio/*");
                                            }else{
                                                localIntent1.setDataAndType(uri1, "video/*");
                                            }
                                            startActivity(localIntent1);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // getSaveVideoPath must be non-null here. An empty string skips the
                            // path text and the media store registration.
                            if (!videoProject.getSaveVideoPath().isEmpty()) {
                                if (ClipSysConfig.isChina){
                                    saveDoneText.setVisibility(View.GONE);
                                }else{
                                    saveDoneText.setText("Save to ：" + videoProject.getSaveVideoPath());
                                }

                                try {
                                    ContentValues localContentValues = new ContentValues();
                                    // The _data column carries the file path, which the insert
                                    // below SDK 29 relies on. The duration is whatever unit
                                    // getDuration returns.
                                    localContentValues.put("_data", videoProject.getSaveVideoPath());
                                    localContentValues.put("duration", Long.valueOf(videoProject.getDuration()));
                                    if (codeType == CODING_TYPE_VIDEO_TO_MP3){
                                        localContentValues.put("mime_type", "audio/mp3");
                                    }else{
                                        localContentValues.put("mime_type", "video/mp4");
                                    }

                                    // Even audio output is inserted under the video collection,
                                    // with a mime type that follows codeType. From SDK 29 the store
                                    // takes no _data, so the scanner adds the saved file instead.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        MediaScannerConnection.scanFile(ClipShareActivity.this, new String[]{videoProject.getSaveVideoPath()}, null, null);
                                    } else {
                                        getContentResolver().insert( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                                    }
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                                long l1 = System.currentTimeMillis() - start;
                                if ((l1 > 60000L) &&
                                        (l1 > 180000L)) {
                                    int compare = l1 < 480000L ? -1 : l1 == 480000L ? 0 : 1;
                                }
                            }
                            // Clearing recorder marks the save as finished, so the back key and
                            // the back button now leave without asking.
                            recorder = null;
                            return;
                        }
                    }
            );
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
    }




    /**
     * This frees what the static project holds: each distinct VideoSource once, the source of the
     * first audio part of each music track, and every sticker. It then empties the video and music
     * lists. onDestroy calls it only for REVERSE and SPEED.
     */
    private void release(){
        if (videoProject == null){
            return;
        }

            List localList = new ArrayList();
            Iterator localIterator1 = videoProject.getVideoParts().iterator();
            while (localIterator1.hasNext()) {
                VideoPart localVideoPart = (VideoPart) localIterator1.next();
                // Several parts can cut the same source. For example, parts A and B on source S
                // add S once, because indexOf uses equals, so S.release runs a single time.
                if (localList.indexOf(localVideoPart.getVideoSource()) < 0) {
                    localList.add(localVideoPart.getVideoSource());
                }
            }

            Iterator localIterator3 = localList.iterator();
            while (localIterator3.hasNext()) {
                VideoSource localVideoSource = (VideoSource) localIterator3.next();
                localVideoSource.release();
            }
            videoProject.getVideoParts().clear();
            // Music sources are freed and the list cleared only when getMusicCount is positive. A
            // track with no audio parts is skipped.
            if (videoProject.getMusicCount() > 0) {
                Iterator localIterator2 = videoProject.getMusicParts().iterator();
                while (localIterator2.hasNext()) {
                    AudioTrack localAudioTrack = (AudioTrack) localIterator2.next();
                    if ((localAudioTrack.getAudioParts() != null) && (localAudioTrack.getAudioParts().size() > 0)) {
                        ((AudioPart) localAudioTrack.getAudioParts().get(0)).getAudioSource().release();
                    }
                }

                videoProject.getMusicParts().clear();
            }

            if (videoProject.getStickers()!=null){

                List<VideoSticker> stickers= videoProject.getStickers();
                if (stickers.size() > 0){
                    Iterator it = stickers.iterator();
                    while (it.hasNext()){
                        VideoSticker sticker = (VideoSticker) it.next();
                        sticker.release();
                    }
                }
                videoProject.getMusicParts().clear();
            }


    }

    /**
     * This plays the dialog's collapse, and after its getDelay it removes the view and nulls the
     * field, so a later addTag can build a fresh dialog. During that delay tagDialog is still
     * non-null, so addTag does nothing, and the back key calls removeTag again.
     */
    private void removeTag()
    {
        if (this.tagDialog != null)
        {
            this.tagDialog.collapse();
            new Handler().postDelayed(new Runnable()
                    {
                    public void run()
                    {
                        ClipShareActivity.this.dialogLayout.removeView(ClipShareActivity.this.tagDialog);
                        ClipShareActivity.this.tagDialog = null;
                    }
                }, this.tagDialog.getDelay());
        }
    }

    /**
     * This mirrors the back arrow horizontally and runs only when ClipSysConfig.isArabic is set.
     * Scaling x by -1 flips around x = 0, and the translate by the width moves the image back into
     * view. With width 48, pixel 0 lands at 48 and pixel 48 at 0.
     */
    private void setScaleBack()
    {
        ImageView back = (ImageView)findViewById(R.id.share_back);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap resultBitmap  = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        back.setImageBitmap(resultBitmap);
    }

    /**
     * click handles these share targets, and onCreate binds buttons to YOUTUBE, INSTAGRAM,
     * WHATSAPP and MORE.
     */
    private enum ShareType
    {
        YOUTUBE, INSTAGRAM, WHATSAPP, MORE, WEICHAT, WEIBO, YOUKU;
    }

     /**
      * This asks whether to stop the running save. OK stops and drops the recorder and shows the
      * process dialog for 3 seconds. It then finishes and, only for EDIT_VIDEO, reopens
      * ClipVideoActivity with projectType. Cancel only closes the dialog, and encoding goes on.
      */
     protected void dialogCancel(){
         final ExitDialog2 cancelDialog = new ExitDialog2(this);
         cancelDialog.show();
         cancelDialog.setTitleText(R.string.dialog_message, ClippingApplication.TextFont);
         cancelDialog.setOkButton(R.string.dialog_ok, ClippingApplication.TextFont, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(recorder != null){
                     recorder.stop();
                 }
                 recorder = null;
                 cancelDialog.dismiss();
                 showProcessDialog();
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         dismissProcessDialog();
                         finish();
                         if(codeType == CODING_TYPE_EDIT_VIDEO  ){
                             Intent intent = new Intent(ClipShareActivity.this, ClipVideoActivity.class);
                             intent.putExtra("project_type_key", projectType);
                             startActivity(intent);
                         }
                     }
                 },3000);

             }
         });
         cancelDialog.setCancelButton(R.string.dialog_cancel, ClippingApplication.TextFont, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 cancelDialog.dismiss();
             }
         });
     }

    /**
     * This reads codeType and projectType, binds the views and share buttons, and decides which
     * ads to show. Encoding is not started here but from the first onResume, after the ad layout
     * has been sized.
     */
    @Override
    @SuppressLint({"InvalidWakeLockTag"})
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_share);
        ClipOutClass.showNativeWithNameView("native_demo",this,"ad_view");
        if(ClipSysConfig.isArabic){
            setScaleBack();
        }
        Intent intent = getIntent();
         // Missing extras leave codeType at EDIT_VIDEO and projectType at 5.
         codeType = intent.getIntExtra(CODING_TYPE_KEY,1);
         if (intent != null){
             projectType = intent.getIntExtra("project_type_key",5);
         }
          this.wakeLock = ((PowerManager)getSystemService("power")).newWakeLock(26, "Screen Lock");
          saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
          adPreview = (ImageView) findViewById(R.id.ad_preview);
          shareContent = findViewById(R.id.share_content_layout);
          processText = (TextView) findViewById(R.id.process_text);
          if (!ClipSysConfig.isChina){
              processText.setTextColor(Color.WHITE);
              processText.setBackgroundResource(R.drawable.shape_share_path_text_bg);
          }

          saveDoneText = (TextView) findViewById(R.id.txt_save_done);
          saveProText = (TextView) findViewById(R.id.save_progress_text);
          this.processText.setTypeface(ClippingApplication.TextFont);
        this.saveDoneText.setTypeface(ClippingApplication.TextFont);
        ((TextView)findViewById(R.id.text_share)).setTypeface(ClippingApplication.TextFont);
        play = ((ImageView)findViewById(R.id.video_save_done_play));
        dialogLayout = ((FrameLayout)findViewById(R.id.dialog));
        adLayout = ((FrameLayout)findViewById(R.id.ad_layout));
        ad_View = ((FrameLayout)findViewById(R.id.ad_view));
        llAdd = ((LinearLayout)findViewById(R.id.ll_add));
        // Consuming every touch on the path text stops taps from reaching the views below it.
        processText.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
            {
                return true;
            }
        });
        // While a recorder exists, leaving needs confirmation. Otherwise this button finishes and
        // reopens ClipVideoActivity for every codeType, unlike the back key, which reopens it only
        // for EDIT_VIDEO.
        findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
              if (recorder != null){
                  dialogCancel();
              }else{
                  ClipShareActivity.this.finish();
                  Intent intent = new Intent(ClipShareActivity.this, ClipVideoActivity.class);
                  intent.putExtra("project_type_key", projectType);
                  ClipShareActivity.this.startActivity(intent);
              }
            }
        });
        findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
              type = ShareType.YOUTUBE;
              click(type);
            }
        });
        findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
              type = ShareType.INSTAGRAM;
              click(type);
            }
        });
        findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
              type = ShareType.WHATSAPP;
              click(type);
            }
        });
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
              type = ShareType.MORE;
              click(type);
            }
        });

        // The overseas share row is hidden when ClipSysConfig.isChina is set and for MP3 output.
        if (ClipSysConfig.isChina || codeType == CODING_TYPE_VIDEO_TO_MP3){
            findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
        }

        AndroidBug5497Workaround.assistActivity(this);

        loadNativeAd();
        // The interstitial from the home screen instance, if one exists, goes to non-VIP users on
        // supported billing devices and to every user on unsupported ones. VIP users on supported
        // devices get no ad calls here.
        if(BillingManger.getInstance(ClippingApplication.context).isSupportDevice()) {
            // 判断是否是VIP会员
            if (BillingManger.getInstance(ClippingApplication.context).isVIPUser()) {

            }else{
                if (ClipHomeActivity.mHome != null){
                    ClipHomeActivity.mHome.showInterstitial();
                }
                if (ClipSysConfig.isChina){
                    loadTTNativeBannerAd();
                }else {
                    loadFacebookNativeAd();
                }
            }
        }else{
            if (ClipHomeActivity.mHome != null){
                ClipHomeActivity.mHome.showInterstitial();
            }
            if (ClipSysConfig.isChina){
                loadTTNativeBannerAd();
            }else {
                loadFacebookNativeAd();
            }
        }


        if (videoProject != null){
            int stickerCount = 0;
            if (videoProject.getStickers() != null){
                if (videoProject.getStickers()!=null){
                    stickerCount = videoProject.getStickers().size();
                }
            }
            int musicsCount = 0;
            if (videoProject.getMusicCount() > 0){
                musicsCount = 1;
            }
            for(VideoPart vp:videoProject.getVideoParts()){
                vp.getVideoPartFilters().getVideoFilter();
                    if(vp.getStartFrameIndex() == 0){
                        boolean  isCartoon = vp.getEndFrameIndex() != vp.getVideoSource().getFrameCount();
                    }
            }
            boolean isVignette = videoProject.isUseVignette();
            Long duration = (Long)videoProject.getDuration();
            int duraData = 0;
            if (duration.longValue() <= 30000L){
                duraData = 1;
            } else if ((duration.longValue() <= 60000L)){
                duraData = 2;
            } else if ((duration.longValue() <= 180000L)){
                duraData = 3;
            } else{
                duraData = 4;
            }
            DpiLevel dpiLevel = videoProject.getResolution();
            int outSize = 1;
            if (dpiLevel == DpiLevel.DPI_320 || dpiLevel == DpiLevel.DPI_480){
                outSize = 2;
            }else if ((dpiLevel == DpiLevel.DPI_640 || dpiLevel == DpiLevel.DPI_720)){
                outSize = 3;
            } else if (dpiLevel == DpiLevel.DPI_1080){
                outSize = 4;
            }
        }

    }

    /**
     * Only REVERSE and SPEED saves release the project's sources here. EDIT_VIDEO and MP3 leave
     * the static project intact.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssetBitmapLoader.recycle(adPreview);
        recorder = null;
        if (codeType == CODING_TYPE_REVERSE || codeType == CODING_TYPE_SPEED){
            release();
        }

        if (loadTTNativeBannerAD != null){
            loadTTNativeBannerAD.onDestroy();
        }
    }

    /**
     * While encoding, back asks to cancel. Otherwise, for EDIT_VIDEO, an open tag dialog is
     * collapsed first, and once it is gone the next back press finishes and reopens
     * ClipVideoActivity. Other types just finish.
     */
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        if (paramInt == KeyEvent.KEYCODE_BACK) {
            if( recorder != null){
                dialogCancel();
            }else{
                if (codeType == CODING_TYPE_EDIT_VIDEO   ){
                    if (tagDialog != null){
                        removeTag();
                    }else{
                        finish();
                        Intent intent = new Intent(ClipShareActivity.this, ClipVideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        ClipShareActivity.this.startActivity(intent);
                    }

                }else{
                    finish();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The isHeld check matches the single acquire done in each onResume, and a failing release
        // is only logged.
        if(wakeLock!=null&&wakeLock.isHeld()){
            try{
                wakeLock.release();
            }catch(Throwable th){
                th.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume acquires the lock with no timeout, which relies on onPause to release it.
        wakeLock.acquire();
        if(isCreate){
         // For example, on a 1600 px screen with no navigation bar the height is 1600 * 420 / 800
         // = 840 px, and 10 dp is added to the existing bottom margin. With a bar, 50 dp is taken
         // from the height and the margin becomes 50 dp + 10 dp.
         RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        int heigth = DisplayUtil.getScreenHeight(this);
            if (DisplayUtil.hasNavigationBar(this)) {
                heigth -= DisplayUtil.dip2px(this, 50);
                layoutParams.bottomMargin = DisplayUtil.dip2px(this, 50);
            }
            layoutParams.bottomMargin +=  DisplayUtil.dip2px(this, 10);
            layoutParams.height = (int)(heigth*420/800.0f);
            adLayout.setLayoutParams(layoutParams);
            // Encoding starts at least 100 ms later, once ProjectDraftHolder.ReplaceLatestMemento
            // has run its callback. That callback posts codeing back through handler, so the
            // encoder setup and the listener's view updates start from handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProjectDraftHolder.ReplaceLatestMemento(videoProject, new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    codeing();
                                }
                            });
                        }
                    });
                }
            }, 100);
        }
        isCreate = false;
    }

     private void loadNativeAd() {

    }

    private void loadTenXunNativeAd() {

    }

    private void loadFacebookNativeAd() {

    }

    private void loadAdmobNativeAd() {

    }


    /**
     * The handler is built on the thread that creates the activity. It carries the delayed
     * encoding start and the 3-second cancel delay.
     */
    private Handler handler = new Handler();
    private void loadTTNativeBannerAd() {

    }

}
