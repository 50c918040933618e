/*
 * Keeps an ordered list of sticker sprites, paints them between a background and a foreground
 * drawable, and turns touch input into selection, editing and reordering. The list index is the
 * stacking order: drawing walks from index 0 upward, so later entries paint on top, while hit
 * tests walk from the end, so the topmost visible sprite wins. A TransformPanel holds the selected
 * sprite and receives the touch stream after this class picks a sprite. A GestureDetector built in
 * setTransPanel adds tap handling, so setTransPanel must run before onTouchEvent. The callback is
 * probed with instanceof to reach optional listener interfaces.
 */
package mobi.alriro.lib.sticker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.sticker.a.StickerItem;
import mobi.alriro.lib.sticker.a.StickerSprite;
import mobi.alriro.lib.sticker.b.CopyCallback;
import mobi.alriro.lib.sticker.b.DuplicateCallback;
import mobi.alriro.lib.sticker.b.StickerBackground;
import mobi.alriro.lib.sticker.b.StickerCallback;
import mobi.alriro.lib.sticker.b.StickerEditListener;
import mobi.alriro.lib.sticker.b.StickerReleaseListener;
import mobi.alriro.lib.sticker.b.StickerSelectListener;
import mobi.alriro.lib.sticker.b.TransformPanel;

/**
 * 该类负责管理所有贴纸对象和变换箱对象挨着就是场景类
 * 
 * 
 */
public class StickerManager {
	/**
	 * 所有贴纸对象的列表 the list of sprites
	 */
	private List<StickerSprite> mSprites = new LinkedList<StickerSprite>();
	/**
	 * 是否可见
	 */
	private boolean mVisible;
	/**
	 * 变换箱对象
	 */
	private TransformPanel mTransPanel;
	/**
	 * 场景对象的前景图对象 the frame drawable
	 */
	private BitmapDrawable foreGroundDrawable;
	
	/**
	 * Created once, from the panel's context in the first setTransPanel call; onTouchEvent feeds
	 * it every event not consumed by a panel button.
	 */
	private GestureDetector mGesture;
	/**
	 * the frame background drawable
	 */
	private StickerBackground mBg;

	/**
	 * 场景中将要显示的贴纸 the next sprite which will displayed
	 */
	StickerSprite mCurRenderable;
	/**
	 * Receives selection and edit notifications, and is tested with instanceof for CopyCallback,
	 * DuplicateCallback, StickerSelectListener, StickerReleaseListener and StickerEditListener to
	 * fire their extra hooks.
	 */
	private StickerCallback mCallback;

	/**
	 * 增加一个新的贴纸对象 add a new sprite into scene
	 * 
	 * @param sprite
	 */
	public void addSticker(StickerSprite sprite) {
		((LinkedList) mSprites).addLast(sprite);
	}

	/**
	 * 取消变换箱的选中状态
	 */
	public void cancelSelected() {
		// Only the panel is hidden; its sprite is kept, so selected() can show the same selection
		// again.
		if (mTransPanel != null) {
			mTransPanel.isVisible = false;
		}
	}

	/**
	 * 清空所有贴纸
	 */
	public void clearStickers() {
		mSprites.clear();
		
	}
	/**
	 * Clears every sprite, exactly as clearStickers does; free-puzzle sprites are not treated
	 * apart.
	 */
	public void clearStickersOnlyFreePuzzle() {
		mSprites.clear();
		
	}

	/**
	 * While true, drawFrame leaves each item's isChanged flag as it is. The first drawFrame that
	 * passes the visibility check sets it false, and from then on each draw marks only
	 * mCurRenderable's item as changed.
	 */
	private boolean isFrist=true;

	/**
	 * 复制场景中当前选中的贴纸
	 */
	public void cloneCurSelectedSticker() {
		StickerSprite sprite = mTransPanel.getSprite();
		if (sprite != null) {
			StickerSprite clone = null;
			try {
				clone = sprite.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// The clone is appended to the end of the list, so it draws above every other sprite,
			// and the panel switches to it while the original stays beneath.
			addSticker(clone);
			mTransPanel.setStickerRenderable(clone);
		}
	}

	/**
	 * 创建场景的一个拷贝
	 * 
	 * @return
	 */
	public Bitmap createFrameBitmap() {
		// The panel is hidden first so the selection box is not painted into the exported bitmap;
		// it stays hidden afterwards.
		if (mTransPanel != null && mTransPanel.isVisible) {
			mTransPanel.isVisible = false;
		}

		int w = mBg.b();
		int h = mBg.a();
		// Scale factors are ratios of the sizes mBg reports; for example, w 1000 over mBg.d() 500
		// gives scaleX 2.
		float scaleX = w / (float) mBg.d();
		float scaleY = h / (float) mBg.c();
		Bitmap frame = null;
		try {
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try {
				// Each fallback shrinks both sides, 1/2 then 1/4 then 1/8, and the last two use
				// ARGB_4444 to halve bytes per pixel. The scale is taken from the bitmap actually
				// allocated, so a smaller bitmap still holds the whole scene.
				frame = Bitmap.createBitmap(w / 2, h / 2, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e1) {
				try {
					frame = Bitmap.createBitmap(w / 4, h / 4, Bitmap.Config.ARGB_4444);
				} catch (OutOfMemoryError e11) {
					try {
						frame = Bitmap.createBitmap(w / 8, h / 8, Bitmap.Config.ARGB_4444);
					} catch (OutOfMemoryError e2) {

					}
				}
			}
		}
		// frame stays null, and null is returned, when all four allocations fail.
		if (frame != null) {
			Canvas canvas = new Canvas(frame);
			// Multiplying by frame.getWidth() / w folds the fallback shrink into the scale: with
			// scaleX 2, w 1000 and a half-size 500 px bitmap, the x scale is 2 * 500 / 1000 = 1.
			canvas.scale(scaleX * frame.getWidth() / w, scaleY * frame.getHeight() / h);
			// drawFrame returns early after onHide, so the bitmap is then left transparent.
			drawFrame(canvas);
		}
		return frame;
	}

	/**
	 * 在指定的画布上画出所有贴纸对象 draw sprites on the specified canvas
	 * 
	 * @param canvas
	 */
	public void drawFrame(Canvas canvas) {
		if (!mVisible) {
			return;
		}
		// Layers paint in order background, sprites, panel, foreground, so the foreground also
		// covers the selection box.
		if (mBg != null) {
			mBg.a(canvas);
		}
		if (mSprites != null) {

			for (int i = 0; i < mSprites.size(); i++) {
				// After the first pass, only the sprite that is mCurRenderable by reference gets
				// isChanged true; every other item is reset to false on each draw.
				if (!isFrist) {
					if (mSprites.get(i) == mCurRenderable) {
						mSprites.get(i).a().isChanged = true;
					} else {
						mSprites.get(i).a().isChanged = false;
					}
				}

				mSprites.get(i).draw(canvas);
			}
			isFrist = false;
		}

		if (mTransPanel != null) {

			mTransPanel.draw(canvas);
		}

		// 贴纸绘制完毕后绘制前景层
		if (foreGroundDrawable != null) {
			foreGroundDrawable.draw(canvas);
		}
	}

	/**
	 * Returns the item of the panel's sprite, or null when nothing is selected; the sprite stays
	 * in the list.
	 */
	public StickerItem getCurRemoveSticker() {
		StickerSprite sprite = mTransPanel.getSprite();
		if (sprite != null) {
			return sprite.a();
		}
		return null;
	}

	/**
	 * 返回当前的升堂对象 return the current visible sprite
	 * 
	 * @return
	 */
	public StickerSprite getCurRenderable() {
		return mCurRenderable;
	}

	/**
	 * 得到当前选中的Sprite在Sprites中的位置
	 * 
	 * @param op
	 * @return
	 */
	public int getCurrentSpriteIndexOf(StickerSprite op) {
		// indexOf matches by equals and returns -1 when op is absent.
		return ((LinkedList) mSprites).indexOf(op);
	}

	/**
	 * 返回贴纸的显示顺序列表
	 * 
	 * @return
	 */
	public List<StickerSprite> getStickerRenderables() {
		// Returns the live list itself, so callers that add, remove or reorder entries change what
		// is drawn and hit-tested.
		return mSprites;
	}

	/**
	 * 返回场景内的贴纸个数
	 * 
	 * @return
	 */
	public int getStickersCount() {
		return mSprites.size();
	}

	public int getStickersNoFreePuzzleCount() {
		// Counts sprites whose item reports false from getIsFreePuzzleBitmap; an empty list yields
		// 0.
		int count = 0;
		if (mSprites != null && mSprites.size() > 0) {
			for (int i = 0; i < mSprites.size(); i++) {
				if (!mSprites.get(i).a().getIsFreePuzzleBitmap()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * 只取出当前选中的贴纸，不做其他处理
	 */
	public void hideCurSelectedSticker() {
		// Only reads the panel's sprite; nothing is hidden or removed.
		mTransPanel.getSprite(); // 取出当前选中的贴纸
	}

	/**
	 * 返回指定坐标点所触碰到的贴纸对象 hit test according to the position which used to touch
	 * select
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public StickerSprite hitTest(float x, float y) {
		// 从最上层向下遍历每个贴纸
		for (int i = getStickersCount() - 1; i >= 0; i--) {
			StickerSprite sprite = mSprites.get(i);
			if (sprite.isVisible && sprite.a(x, y)) {
				return sprite;
			}
		}
		// null when no visible sprite contains the point, including when the list is empty.
		return null;
	}

	/**
	 * Same top-down search as hitTest, but calls stickerSelected on the callback with the hit item
	 * before returning; the single-tap gesture uses it.
	 */
	public StickerSprite hitTestWithCallback(float x, float y) {
		// 从最上层向下遍历每个贴纸
		for (int i = getStickersCount() - 1; i >= 0; i--) {
			StickerSprite sprite = mSprites.get(i);
			if (sprite.isVisible && sprite.a(x, y)) {
				if (mCallback != null) {
					mCallback.stickerSelected(sprite.a());
				}
				return sprite;
			}
		}
		return null;
	}

	/**
	 * 隐藏场景的前/背景
	 */
	public void onHide() {
		mVisible = false;
	}

	/**
	 * 显示场景的前/背景
	 */
	public void onShow() {
		mVisible = true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// getAction is compared unmasked, so only single-pointer down and up match; other actions
		// go straight to the gesture detector and panel.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Panel buttons are checked before any hit test, in the order transform, edit, copy. A
			// hit returns the panel's result at once, so the gesture detector never sees that down
			// event and the selection is kept.
			if (mTransPanel.isTransformButtonClicked((int) event.getX(), (int) event.getY())) {
				return mTransPanel.onTouchEvent(event);
			}

			if (mTransPanel.isEditButtonClicked((int) event.getX(), (int) event.getY())) {
				if (mCallback != null) {
					mCallback.editButtonClicked();
				}
				return mTransPanel.onTouchEvent(event);
			}

			if (mTransPanel.isCopyButtonClicked((int) event.getX(), (int) event.getY())) {
				// A callback implementing both CopyCallback and DuplicateCallback gets both hooks,
				// c then b.
				if (mCallback != null && mCallback instanceof CopyCallback) {
					((CopyCallback) mCallback).c();
				}
				if (mCallback != null && mCallback instanceof DuplicateCallback) {
					((DuplicateCallback) mCallback).b();
				}
				return mTransPanel.onTouchEvent(event);
			}

			// A down on empty space clears both the panel's sprite and mCurRenderable; a hit shows
			// the panel on the topmost sprite under the point.
			StickerSprite rend = hitTest(event.getX(), event.getY());
			if (rend != null) {
				mTransPanel.isVisible = true;
				mCurRenderable = rend;
				mTransPanel.setStickerRenderable(rend);
				if (mCallback instanceof StickerSelectListener) {
					((StickerSelectListener) mCallback).d();
				}
			} else {
				mTransPanel.setStickerRenderable(null);
				mCurRenderable = null;
				if (mCallback != null) {
					mCallback.noStickerSelected();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mCallback != null) {
				// On release, StickerReleaseListener is notified only if the up point lies on a
				// sprite, while StickerEditListener's e runs on every up.
				StickerSprite rend = hitTest(event.getX(), event.getY());
				if (rend != null) {
					if (mCallback instanceof StickerReleaseListener) {
						((StickerReleaseListener) mCallback).a(rend.a());

					}
				}
				if (mCallback instanceof StickerEditListener) {
					((StickerEditListener) mCallback).e();
				}
			}
		}

		// Every event that got past the button checks reaches the detector, which drives the
		// double-tap, down and single-tap-up handlers set up in setTransPanel.
		if (mGesture != null) {
			mGesture.onTouchEvent(event);
		}

		return mTransPanel.onTouchEvent(event);
	}

	/**
	 * 移除场景中当前选中的贴纸
	 */
	public void removeCurSelectedSticker() {
		StickerSprite sprite = mTransPanel.getSprite(); // 取出当前选中的贴纸
		if (sprite != null) {
			// remove drops the first equal entry; the panel is then cleared so it no longer points
			// at a sprite outside the list.
			mSprites.remove(sprite);
			mTransPanel.setStickerRenderable(null);
		}
	}

	/**
	 * 删除之前的Sptirte对象
	 * 
	 * @param op
	 */
	public void removeSprite(StickerSprite op) {
		((LinkedList) mSprites).remove(op);
	}

	/**
	 * 替换场景中当前选中的贴纸的大小
	 * 
	 * @param a
	 * @param b
	 */
	public void replaceCurrentStickerSize(int a, int b) {
		StickerSprite sprite = mTransPanel.getSprite(); // 取出当前选中的贴纸
		// Skipped when nothing is selected or the item's getisNoDrag is true.
		if (sprite != null && !sprite.a().getisNoDrag()) {
			sprite.width = a;
			sprite.height = b;
		}
	}

	/**
	 * 替换场景中当前选中的贴纸的位图
	 * 
	 * @param newStickerBitmap
	 */
	public void replaceCurrentStickerWithImage(Bitmap newStickerBitmap) {

		// Returns without change for a null or recycled bitmap, a missing panel, or no selection.
		if (newStickerBitmap == null || newStickerBitmap.isRecycled() || mTransPanel == null) {
			return;
		}
		StickerSprite mSprite = mTransPanel.getSprite(); // 取出当前选中的贴纸
		if (mSprite == null) {
			return;
		}
		StickerItem sticker = mSprite.a();
		if (sticker == null) {
			return;
		}
		sticker.setBitmap(newStickerBitmap);
		// The sprite size follows the new bitmap's pixel size; a 200x100 bitmap sets width 200 and
		// height 100.
		mSprite.width = newStickerBitmap.getWidth();
		mSprite.height = newStickerBitmap.getHeight();
	}
	public void replaceCurrentStickerWithImageNoBorder(Bitmap newStickerBitmap) {


		StickerSprite mSprite = mTransPanel.getSprite(); // 取出当前选中的贴纸
		if (mSprite == null) {
			return;
		}
		StickerItem sticker = mSprite.a();

		sticker.setBitmap(newStickerBitmap);
		// Flips the border flag rather than setting it, so two calls in a row restore the first
		// state.
		sticker.setIsShowBorder(!sticker.getIsShowBorder());
		mSprite.width = newStickerBitmap.getWidth();
		mSprite.height = newStickerBitmap.getHeight();
	}

	/**
	 * 设置该变换箱为选中状态
	 */
	public void selected() {
		if (mTransPanel != null) {
			mTransPanel.isVisible = true;
		}
	}

	/**
	 * 设置场景的前背景 set frame background
	 * 
	 * @param bg
	 */
	public void setBackground(StickerBackground bg) {
		mBg = bg;
	}

	/**
	 * 设置贴纸的回调 set item callback
	 * 
	 * @param cb
	 */
	public void setCallback(StickerCallback cb) {
		mCallback = cb;
	}

	/**
	 * 设置场景的前景 Set current frame
	 * 
	 * @param frameDrawable
	 */
	public void setForegroundBitmapDrawable(BitmapDrawable frameDrawable) {

		foreGroundDrawable = frameDrawable;
	}

	/**
	 * Passing true makes the next drawFrame leave isChanged flags untouched once more.
	 */
	public void setFrist(boolean isFrist) {
		this.isFrist = isFrist;
	}

	/**
	 * 设置变换箱对象 set the transform panel
	 * 
	 * @param p
	 */
	public void setTransPanel(TransformPanel p) {
		mTransPanel = p;
		// Built only once: a later setTransPanel keeps the detector made from the first panel's
		// context.
		if(mGesture==null){
			mGesture=new GestureDetector(mTransPanel.getmContext(), new GestureDetector.SimpleOnGestureListener(){

				@Override
				public boolean onDoubleTap (MotionEvent event){
					StickerSprite rend = hitTest(event.getX(), event.getY());
					if (mCallback != null && rend != null) {
						mCallback.onDoubleClicked();
					}
					return false;
				}

				@Override
				public boolean onDown (MotionEvent event){
					StickerSprite rend = hitTest(event.getX(), event.getY());
					if (rend != null) {
						if (mCallback != null ) {
							mCallback.onImageDown(rend.a());
							// Callbacks that are StickerEditListeners also get a(rend) and then
							// a(), right after onImageDown.
							if(mCallback instanceof StickerEditListener){
								((StickerEditListener)mCallback).a(rend);
								((StickerEditListener) mCallback).a();
							}
						}
					}

					return false;
				}

				@Override
				public void onLongPress (MotionEvent event){

				}

				@Override
				public boolean onSingleTapUp (MotionEvent event){
					// A tapped sprite is moved to the end of the list, which brings it to the top
					// for drawing and hit tests, unless setUse(true) was called.
					StickerSprite rend = hitTestWithCallback(event.getX(), event.getY());
					if (rend != null && !isUse) {
						StickerManager.this.removeSprite(rend);
						StickerManager.this.addSticker(rend);
					}
					return true;
				}

				@Override
				public boolean onScroll (MotionEvent event, MotionEvent event1,
										 float distanceX, float distanceY){
					return false;
				}

				@Override
				public boolean onFling (MotionEvent event, MotionEvent event1, float v, float v1){
					return false;
				}

				@Override
				public void onShowPress (MotionEvent event){

				}

			});
		}
	}

	/**
	 * When true, single taps still report the selection through the callback but no longer reorder
	 * sprites.
	 */
	private boolean isUse;

	public void setUse(boolean use) {
		isUse = use;
	}

	/**
	 * 设置场景的大小 set frame size
	 * 
	 * @param width
	 * @param height
	 */
	public void sizeChanged(int width, int height) {
		if (mBg != null) {
			// width goes to mBg.c and height to mBg.b; nothing happens before setBackground.
			mBg.c(width);
			mBg.b(height);
		}
	}

	public void onPause() {

	}

	public void onResume() {

	}

	/**
	 * LinkedList.add throws IndexOutOfBoundsException unless 0 <= i <= size; i equal to size
	 * appends on top.
	 */
	public void addSticker(StickerSprite sprite, int i) {
		((LinkedList) mSprites).add(i, sprite);
	}
}
