/*
 * Lets the user crop an image as a rectangle or as a picked shape outline, saves the crop as a PNG
 * and returns it as a single ImgStickerRes. onCreate takes the image URI from an image ACTION_SEND
 * share or from a "uri" string extra, then initView wires the buttons and the crop listeners, and
 * onResume loads the image asynchronously. Tapping OK starts a crop whose completion reaches
 * handleCropResult, which writes the file on a background thread, refills list, and posts
 * openActivity to the main thread. openActivity copies list into StickerHolder.stickers and
 * finishes with DIY_STICKER_RESULT as the result code.
 */
package com.renravo.clipcut.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.renravo.clipcut.utils.StickerHolder;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.path.SvgPathLoader;
import mobi.alriro.cutoutlayout.view.CropImage;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBRes;

public class ClipCutoutActivity extends FragmentActivityTemplate {
    /**
     * Passed to setResult as the result code instead of RESULT_OK, so the caller must compare the
     * result code against this value.
     */
    public final static int DIY_STICKER_RESULT = 0x1001;

    private CropImageView mCropImageView;
    private Uri imageUri;
    private CutoutShapeLayout shapeLayout;
    private FrameLayout cutoutContent;
    private FrameLayout btnCrop;
    private FrameLayout btnShape;
    /**
     * Created while the activity is constructed on the main thread, so posted work such as
     * openActivity runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds at most one entry; the crop thread clears it before adding the new resource, and
     * openActivity copies it.
     */
    private List<ImgStickerRes> list = new ArrayList<>();
    /**
     * Full path of the last saved PNG, assigned on the background crop thread.
     */
    private String directory;

    /**
     * Builds the shape picker only once; a later call while it exists does nothing.
     */
    private void addCutoutShape() {
        if (shapeLayout == null) {
            shapeLayout = new CutoutShapeLayout(ClipCutoutActivity.this);
            cutoutContent.addView(shapeLayout);
            shapeLayout.setOnItemClickListener((view, position, item) -> {
                // Shape files are numbered from 1, so the item at position 0 loads
                // shape/path/1.xml and the item at position 4 loads shape/path/5.xml.
                String path = "shape/path/" + (position + 1) + ".xml";
                SvgPathLoader svgPathLoader = new SvgPathLoader(ClipCutoutActivity.this, path);
                svgPathLoader.measure();
                mCropImageView.setShapePath(svgPathLoader);
            });
        }
    }

    /**
     * Also puts the crop view back to a rectangle; nulling shapeLayout makes the next
     * addCutoutShape build and attach a new picker.
     */
    private void delCutoutShape() {
        if (shapeLayout != null) {
            cutoutContent.removeView(shapeLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        shapeLayout = null;
    }

    /**
     * On success, picks the bitmap according to the current crop shape, then hands saving and
     * delivery to a background thread; on error it logs and shows a toast.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap btp = null;
            // A bitmap is only built when the result carries no other output
            if (result.getOutput() == null) {
                switch (mCropImageView.getCropShape()) {
                    case RECTANGLE:
                        btp = result.getBitmap();
                        break;
                    case OVAL:
                        btp = CropImage.toOvalBitmap(result.getBitmap());
                        break;
                    case SHAPE:
                        btp = CropImage.toShapeBitmap(ClipCutoutActivity.this, result.getBitmap(),
                                mCropImageView.getShapePath());
                        break;
                    default:
                        break;
                }
            }
            // No bitmap when the result has an output URI or the shape is not one of the three
            // cases; the method returns quietly and the activity stays open.
            if (btp == null) {
                return;
            }
            // The lambda needs an effectively final reference, and btp is reassigned in the
            // switch.
            final Bitmap finalBtp = btp;
            new Thread(() -> {
                String cachePath = AppContextHolder.cachePath;
                // Example: if cachePath is "abc", files go to <external storage
                // root>/abc/diySticker.
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + cachePath + "/diySticker";
                // 创建目录
                File dic = new File(dirPath);
                if (!dic.exists()) {
                    dic.mkdirs();
                }
                // 文件名
                long time = System.currentTimeMillis();
                // The same millisecond value t gives the file name diy_t.png and is stored as the
                // add time.
                String name = "diy_" + time + ".png";
                directory = dirPath + "/" + name;
                putBitmapToPath(directory, finalBtp);

                // Recycling must come after putBitmapToPath has written the pixels; the bitmap is
                // not touched again.
                finalBtp.recycle();

                // Asks the media scanner to pick up the directory that now holds the new file.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(Uri.fromFile(dic));
                getApplicationContext().sendBroadcast(scanFileIntent);

                ImgStickerRes imgStickerRes = new ImgStickerRes();
                imgStickerRes.setContext(getApplicationContext());
                imgStickerRes.setName(name);
                imgStickerRes.setImageType(WBRes.LocationType.CACHE);
                imgStickerRes.setIconType(WBRes.LocationType.CACHE);
                imgStickerRes.setImageFileName(directory);
                imgStickerRes.setIconFileName(directory);
                imgStickerRes.setGroupName("diySticker");
                // Display width is half the screen width, rounded; a 1080-pixel screen gives 540.
                imgStickerRes.setShowWidth(Math.round(mobi.alriro.lib.sysutillib.DisplayUtil.getScreenWidth(getApplicationContext())
                        * 0.5f));
                imgStickerRes.setAddTime(time);

                // Clearing first means only this crop is handed back, even if an earlier crop
                // filled the list.
                list.clear();
                list.add(imgStickerRes);
                // setResult and finish run on the main thread through the handler rather than on
                // this worker thread.
                handler.post(this::openActivity);
            }).start();
            return;
        }
        // Error path: the message comes from the result's error, and the screen stays open so the
        // user can retry.
        Log.e("AIC", "Failed to crop image", result.getError());
        Toast
                .makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG)
                .show();
    }

    private void initView() {
        cutoutContent = (FrameLayout) findViewById(R.id.cutout_content);
        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        FrameLayout btnBack = (FrameLayout) findViewById(R.id.btn_cutoutback);
        FrameLayout btnOk = (FrameLayout) findViewById(R.id.btn_cutout);
        btnCrop = (FrameLayout) findViewById(R.id.btn_crop);
        btnShape = (FrameLayout) findViewById(R.id.btn_shape);
        // The rectangle mode starts out selected; the two buttons below keep exactly one of them
        // selected.
        btnCrop.setSelected(true);
        btnCrop.setOnClickListener(v -> {
            delCutoutShape();
            btnShape.setSelected(false);
            btnCrop.setSelected(true);
        });
        btnShape.setOnClickListener(v -> {
            addCutoutShape();
            btnShape.setSelected(true);
            btnCrop.setSelected(false);
        });
        btnBack.setOnClickListener(v -> finish());
        btnOk.setOnClickListener(v -> {
            // The crop output is a square 60% of the screen width; for example, 1080 pixels gives
            // 648, so startCrop(648, 648).
            int w = (int) (0.6f * mobi.alriro.lib.sysutillib.DisplayUtil.getScreenWidth(ClipCutoutActivity.this));
            mCropImageView.startCrop(w, w);
        });
        // Registers the crop-complete listener here, before OK can be pressed.
        iniCropImage();
    }

    /**
     * Writes the bitmap as a PNG; the quality argument 90 has no effect for PNG. Any exception is
     * printed and swallowed, so the caller carries on and still builds the resource for this path.
     */
    private void putBitmapToPath(String path, Bitmap bitmap) {
        try {
            synchronized (bitmap) {
                FileOutputStream out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the back icon horizontally for the Arabic layout. Scaling by -1 moves x to -x and
     * the translate adds the width back, so with width 48, x=0 lands at 48 and x=48 lands at 0.
     */
    private void setScaleBack() {
        ImageView imageView = (ImageView) findViewById(R.id.cutout_back);
        Bitmap old = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap newbtp = Bitmap.createBitmap(old.getWidth(), old.getHeight(), old.getConfig());
        Canvas canvas = new Canvas(newbtp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(old.getWidth(), 0);
        canvas.drawBitmap(old, matrix, paint);
        imageView.setImageBitmap(newbtp);
    }

    /**
     * The URI-load listener is left empty; only crop completion is acted on.
     */
    public void iniCropImage() {
        mCropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
        });
        mCropImageView.setOnCropImageCompleteListener((view, result) -> handleCropResult(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        if (ClipSysConfig.isArabic) {
            setScaleBack();
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri u = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (u != null) {
                    imageUri = u;
                } else {
                    imageUri = null;
                    Toast
                            .makeText(
                                    this, com.mivimex.giphy.R.string.warning_no_image, Toast.LENGTH_LONG)
                            .show();
                    // finish() does not end onCreate, so initView below still runs before the
                    // activity closes.
                    finish();
                }
            }
        } else if (intent != null) {
            // Other launches pass the image as a URI string under the "uri" key.
            String u = intent.getStringExtra("uri");
            if (u != null) {
                imageUri = Uri.parse(u);
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the image is reloaded each time the activity comes back to the
        // front.
        if (imageUri != null) {
            mCropImageView.setImageUriAsync(imageUri);
        }
    }

    public void openActivity() {
        Intent intent = new Intent();
        // The cropped resource reaches the caller through this static field, not through the
        // intent, which carries no extras.
        StickerHolder.stickers = new ArrayList<ImgStickerRes>(list);
        setResult(DIY_STICKER_RESULT, intent);
        finish();
    }
}
