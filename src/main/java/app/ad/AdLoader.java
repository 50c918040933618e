/*
 * Contract for an ad loader taking a Context for initialisation and keyed loads.
 */
package app.ad;

import android.content.Context;

/**
 * 广告加载器接口
 */
public interface AdLoader {
    void init(Context context);

    void load(String key, Context context);
}
