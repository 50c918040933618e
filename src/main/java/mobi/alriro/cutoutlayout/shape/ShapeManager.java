/*
 * Holds a single, process-wide list of cutout shapes, each a WBImageRes whose icon and image both
 * load from assets. Shapes backed by XML paths are always added. Shapes backed by PNGs under
 * shape/res are added only when CutoutConfig.skipImageShapes is false, so the count is 5 or 10.
 * The list is built once in the constructor; after that, shapes are looked up by index or by name.
 */
package mobi.alriro.cutoutlayout.shape;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.cutoutlayout.config.CutoutConfig;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ShapeManager implements WBManager {
    /**
     * Created on the first getInstance call. Later calls return the same object and ignore their
     * context argument.
     */
    private static ShapeManager instance;
    private List<WBRes> resList = new ArrayList<>();

    private ShapeManager(Context context) {
        // The order of positions depends on the flag. With image shapes skipped the list is S1,
        // S3, S4, S5, S6, so index 1 is S3 rather than S2.
        resList.add(createImageRes(context,"S1","shape/icon/01.png","shape/path/1.xml"));
        if (!CutoutConfig.skipImageShapes){
            resList.add(createImageRes(context,"S2","shape/icon/02.png","shape/res/02.png"));
        }
        resList.add(createImageRes(context,"S3","shape/icon/03.png","shape/path/3.xml"));
        resList.add(createImageRes(context,"S4","shape/icon/04.png","shape/path/4.xml"));
        resList.add(createImageRes(context,"S5","shape/icon/05.png","shape/path/5.xml"));
        resList.add(createImageRes(context,"S6","shape/icon/06.png","shape/path/6.xml"));

        if (!CutoutConfig.skipImageShapes){
            resList.add(createImageRes(context,"S7","shape/icon/07.png","shape/res/07.png"));
            resList.add(createImageRes(context,"S8","shape/icon/08.png","shape/res/08.png"));
            resList.add(createImageRes(context,"S9","shape/icon/09.png","shape/res/09.png"));
            resList.add(createImageRes(context,"S10","shape/icon/10.png","shape/res/10.png"));
        }
    }

    /**
     * The flag is read only at first construction. Changing it later does not rebuild the list.
     */
    public static ShapeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShapeManager(context);
        }
        return instance;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        // A linear scan that returns the first shape whose name matches exactly, or null when no
        // shape matches.
        for (int i = 0; i < resList.size(); i++) {
            WBRes res = resList.get(i);
            if (res.getName().compareTo(s) == 0)
                return res;
        }

        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    /**
     * Both locations are ASSERT, so img is an asset path: either a path XML or a PNG mask.
     */
    private WBImageRes createImageRes(Context context,String name,String icon,String img){
        WBImageRes res = new WBImageRes();
        res.setContext(context);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setName(name);
        icon.getBytes();
        res.setIconFileName(icon);
        res.setImageFileName(img);
        return res;
    }

}
