/*
 * Supplies the pages of a sticker pager, one per entry in StickerMenuManager, building a new
 * fragment for each page the pager requests. Which fragment a position gets depends on
 * ClipSysConfig.isChina: when it is set, page 0 is the DIY sticker page and later pages are
 * sticker group grids; otherwise page 0 is a Giphy grid, page 1 the DIY page, and later pages the
 * grids. Each built fragment receives the current template click listener and is tracked until
 * clearBitmaps frees their bitmaps and drops the list. The fragment the pager marks as primary is
 * remembered, so selectItem, resetSelection and removeGiphySticker act only on the visible page.
 */
package com.renravo.clipcut.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renravo.clipcut.activity.ClipSysConfig;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.giphy.GiphySelectGridFragment;
import com.renravo.clipcut.resources.DiyStickerAssetsManager;
import com.renravo.clipcut.resources.StickerGroupRes;
import com.renravo.clipcut.resources.StickerMenuManager;
import com.renravo.clipcut.resources.VideoStickerManager;
import com.renravo.clipcut.type.StickerTypeEnum;
import com.renravo.clipcut.widgets.DiyStickerFragment;
import com.renravo.clipcut.widgets.PagerSlidingTabStrip;
import com.renravo.clipcut.widgets.StickerMenuWidgets;
import com.mivimex.giphy.mementos.GiphyType;
import com.mivimex.giphy.resources.GiphyAssetsManager;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconProvider{
    protected Context context;
    private StickerMenuManager menuManager;
    private List<Fragment> fragments;
    /**
     * Listener handed to every fragment built from now on.
     */
    StickerMenuWidgets.StickerEventListener templateClickListener;
    /**
     * Fragment most recently built by getItem, which is not necessarily the one on screen.
     */
    Fragment currentFragment;
    /**
     * Fragment the pager last marked as primary, that is, the page being shown.
     */
    Fragment primaryFragment;
    public StickerPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
        menuManager = StickerMenuManager.getInstance(ClippingApplication.context);
        fragments = new ArrayList<Fragment>();
    }

    /**
     * Only the most recently built fragment is updated, and only if it is a DIY or group page;
     * fragments built earlier keep the listener they were given.
     */
    public void setTemplateClickListener(StickerMenuWidgets.StickerEventListener listener){
        this.templateClickListener = listener;
        if(currentFragment != null){
            if(currentFragment instanceof DiyStickerFragment){
                ((DiyStickerFragment) currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }else if(currentFragment instanceof StickerMenuWidgets){
                ((StickerMenuWidgets)currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }
        }
    }

    /**
     * Leaves fragments null, so a second call does nothing and pages built afterwards are not
     * tracked.
     */
    public void clearBitmaps() {
        if (fragments != null) {
            for(Fragment fragment : fragments) {
                if (fragment instanceof DiyStickerFragment) {
                    ((DiyStickerFragment) fragment).clearBitmapMemory();
                    continue;
                }

                if (fragment instanceof StickerMenuWidgets) {
                    ((StickerMenuWidgets) fragment).clearBitmapMemory();
                    continue;
                }

                if(fragment instanceof GiphySelectGridFragment){
                    ((GiphySelectGridFragment) fragment).clearBitmapMemory();
                }
            }
        }

        fragments = null;
    }

    public Fragment getPrimaryFragment(){
        return primaryFragment;
    }

    @Override
    public int getCount() {
        // Page count and getPageIcon both read the menu manager by the same position, so tabs and
        // pages stay aligned.
        return menuManager.getCount();
    }

    @Override
    public Fragment getItem(int i) {
        if (ClipSysConfig.isChina){
            if(i == 0){
                DiyStickerAssetsManager diyStickerAssetsManager = new DiyStickerAssetsManager(context,StickerTypeEnum.DIY);
                currentFragment = new DiyStickerFragment();
                ((DiyStickerFragment) currentFragment).setAssetsManager(diyStickerAssetsManager);
                ((DiyStickerFragment) currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }else {
                // Group pages cast the menu entry at this position to StickerGroupRes, so the menu
                // manager must hold group entries from this index onward.
                VideoStickerManager manager = ((StickerGroupRes)menuManager.getRes(i)).getStickerManager();
                currentFragment = new StickerMenuWidgets();
                ((StickerMenuWidgets)currentFragment).setStickerManager(manager);
                ((StickerMenuWidgets) currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }
        }else {
            if(i == 0){
                GiphyAssetsManager giphyAssetsManager = new GiphyAssetsManager(context,GiphyType.GIPHY);
                currentFragment = new GiphySelectGridFragment();
                ((GiphySelectGridFragment) currentFragment).initData(GiphyAssetsManager.getInstance(context));
                ((GiphySelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }else if(i == 1){
                DiyStickerAssetsManager diyStickerAssetsManager = new DiyStickerAssetsManager(context,StickerTypeEnum.DIY);
                currentFragment = new DiyStickerFragment();
                ((DiyStickerFragment) currentFragment).setAssetsManager(diyStickerAssetsManager);
                ((DiyStickerFragment) currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }else {
                VideoStickerManager manager = ((StickerGroupRes)menuManager.getRes(i)).getStickerManager();
                currentFragment = new StickerMenuWidgets();
                ((StickerMenuWidgets)currentFragment).setStickerManager(manager);
                ((StickerMenuWidgets) currentFragment).setOnTemplateIconItemClickListener(templateClickListener);
            }
        }
        // Null after clearBitmaps, in which case the new page is returned but not tracked.
        if (fragments != null) {
            fragments.add(currentFragment);
        }

        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded before delegating so getPrimaryFragment already reflects the page being shown.
        primaryFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Forwards to the DIY page only when it is the visible page; otherwise does nothing.
     */
    public void selectItem(int position){
        if(getPrimaryFragment() instanceof DiyStickerFragment){
            ((DiyStickerFragment) getPrimaryFragment()).removeSticker(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE reports every page's position as unknown on each notifyDataSetChanged, so
        // the pager removes and re-adds all pages.
        return POSITION_NONE;
    }

    @Override
    public Bitmap getPageIcon(int position) {
        return menuManager.getRes(position).getIconBitmap();
    }

    /**
     * Reloads stickers only when the DIY page is visible.
     */
    public void resetSelection() {
        if(getPrimaryFragment() instanceof DiyStickerFragment){
            ((DiyStickerFragment) getPrimaryFragment()).reloadStickers();
        }
    }

    /**
     * Forwards only when the Giphy grid is the visible page.
     */
    public void removeGiphySticker(int hashCode) {
        if(getPrimaryFragment() instanceof GiphySelectGridFragment){
            ((GiphySelectGridFragment) getPrimaryFragment()).removeDataGiphySticker(hashCode);
        }
    }
}
