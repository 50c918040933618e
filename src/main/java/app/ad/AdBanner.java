package app.ad;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 广告横幅接口类
 */
public interface AdBanner {
    /**
     * 加载广告
     */
    void load();

    /**
     * 销毁广告
     */
    void onDestroy();

    /**
     * 显示广告
     *
     * @param activity 活动对象
     * @param adLayout 广告布局容器
     * @param adKey 广告键值
     */
    void show(Activity activity, FrameLayout adLayout, String adKey);
}
