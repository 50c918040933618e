/*
 * Fills in the hooks of HWMaskFramePart for a mask frame with swinging border pieces and six fixed
 * stickers. iniData sets border geometry. loadImages loads three shared webp assets when createSum
 * is zero and passes the border image to borderBitmap. createFrameSticker places the stickers, and
 * createBorderPrimitives lays one rotating piece per step along borderLength. The bitmaps are
 * static, so createSum counts loadImages calls against onRelease calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BoneHWMaskFramePart extends HWMaskFramePart{

  private static Bitmap BorderBitmap;
  private static Bitmap bmp1;
  private static Bitmap bmp2;
  protected static int createSum = 0;

  /**
   * No looping or clipping of the border. A primitiveSpacing of 0 puts the pieces edge to edge,
   * one primitiveWidth apart.
   */
  @Override public void iniData() {
    borderRadius = getScreenValue(0);
    borderPadding = getScreenValue(27); ;
    primitiveWidth = getScreenValue(34);
    primitiveHeight = getScreenValue(12); ;
    isLoopBorder = false;
    isClipBorder = false;
    loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext, 30);
    primitiveSpacing = 0;
  }

  @Override public void loadImages() {
    if (createSum == 0) {
      // Only the first load after the count reaches zero reads the assets; later instances reuse
      // the static bitmaps.
      BorderBitmap = getImageFromAssets("frame/hw_06/03.webp");
      bmp1 = getImageFromAssets("frame/hw_06/02.webp");
      bmp2 = getImageFromAssets("frame/hw_06/01.webp");
    }
    if (isExistBmp(BorderBitmap)) {
      // borderBitmap is set only when isExistBmp accepts the shared image; createBorderPrimitives
      // reads its size, so it must be set before that runs.
      borderBitmap = BorderBitmap;
    }
    createSum ++;
  }

  @Override public void onRelease() {
    createSum--;
    // When the last instance is released, the shared border reference is cleared, and the next
    // loadImages with a zero count reloads all three assets.
    if (createSum == 0){
      isExistBmp(BorderBitmap);
      BorderBitmap = null;
    }
  }

  @Override public void createFrameSticker() {
    // One margin shared by the three rotated corner stickers.
    int fatherMarginX = getScreenValue(11);
    FrameSticker leftTop = new FrameSticker() ;
    // Top-centre sticker, placed 9 screen units from the top.
    leftTop.setImage(bmp1, getScreenValue(44), getScreenValue(48))
        .setFatherSize(frameWidth, frameHeight)
        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, -1,
            getScreenValue(9) )
        .build() ;
    frameStickers.add(leftTop) ;

    FrameSticker rightTop = new FrameSticker() ;
    // Top-right corner, rotated 45 degrees.
    rightTop.setImage(bmp1, getScreenValue(35), getScreenValue(38))
        .setFatherSize(frameWidth, frameHeight)
        .setGravity(Gravity.RIGHT | Gravity.TOP, fatherMarginX, fatherMarginX)
        .setRotate(45)
        .build() ;
    frameStickers.add(rightTop) ;

    FrameSticker leftBottom = new FrameSticker() ;
    // Bottom-left corner, rotated 225 degrees.
    leftBottom.setImage(bmp1, getScreenValue(35), getScreenValue(38))
        .setFatherSize(frameWidth, frameHeight)
        .setGravity(Gravity.LEFT | Gravity.BOTTOM, fatherMarginX, fatherMarginX)
        .setRotate(225)
        .build() ;
    frameStickers.add(leftBottom) ;

    FrameSticker rightBottom = new FrameSticker() ;
    // Despite its name, this one is anchored top-left, rotated -45 degrees.
    rightBottom.setImage(bmp1, getScreenValue(35), getScreenValue(38))
        .setFatherSize(frameWidth, frameHeight)
        .setGravity(Gravity.TOP | Gravity.LEFT, fatherMarginX, fatherMarginX)
        .setRotate(-45)
        .build() ;
    frameStickers.add(rightBottom) ;


    FrameSticker star1 = new FrameSticker() ;
    // Larger bmp2 sticker at the bottom-right corner.
    star1.setImage(bmp2, getScreenValue(67), getScreenValue(30))
        .setFatherSize(frameWidth, frameHeight)
        .setGravity(Gravity.RIGHT | Gravity.BOTTOM, getScreenValue(3), getScreenValue(23))
        .build() ;
    frameStickers.add(star1) ;


    FrameSticker star2 = new FrameSticker() ;
    // Smaller bmp2 placed 53 units in from the right and tilted 15 degrees.
    star2.setImage(bmp2, getScreenValue(40), getScreenValue(18))
        .setFatherSize(frameWidth, frameHeight)
        .setGravity(Gravity.RIGHT | Gravity.BOTTOM, getScreenValue(53), getScreenValue(10))
        .setRotate(15)
        .build() ;
    frameStickers.add(star2) ;
  }

  @Override public void createBorderPrimitives() {
    // Step between pieces. With spacing 0 it equals primitiveWidth.
    float p = primitiveWidth + primitiveSpacing;
    Random random = new Random() ;
    // One piece per step from p up to borderLength + 10. For example, with p = 34 and borderLength
    // = 340, f runs 34, 68, …, 340, giving 10 pieces, since 374 exceeds 350.
    for (float f = p, j = 0; f <= borderLength + 10; f += p, j++ ){
      BorderPrimitive primitive = new BorderPrimitive()
          .setImage(borderBitmap, primitiveWidth, primitiveHeight)
          .setRotateCentPx(Math.round(borderBitmap.getWidth() * 0.43f),
              Math.round(borderBitmap.getHeight() * 0.44f));
      List<ValueAnimator> list = new ArrayList<>();
      // Swing amplitude from 5 to 19 degrees, picked separately for each piece.
      int a = 5 + (int)(random.nextInt(15)) ;
      ObjectAnimator animator1;
      // Even and odd pieces start on opposite sides, so neighbours swing against each other.
      if (j % 2 == 0) {
         animator1 = ObjectAnimator.ofInt(primitive, "rotate", -a, a);
      } else {
         animator1 = ObjectAnimator.ofInt(primitive, "rotate", a, -a);
      }

      animator1.setDuration(800);
      animator1.setInterpolator(new LinearInterpolator());
      animator1.setRepeatCount(ValueAnimator.INFINITE);
      // REVERSE with infinite repeats swings each piece back and forth every 800 ms.
      animator1.setRepeatMode(ValueAnimator.REVERSE);

      list.add(animator1);

      primitive.setAnimators(list);
      borderPrimitives.add(primitive);
    }
  }

  public BoneHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth,
      float frameHeight) {
    super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
  }

  public BoneHWMaskFramePart() {
    super();
  }
}
