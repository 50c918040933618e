/*
 * Callbacks for effect items: a long press reports its position, a release reports its resource.
 */
package com.renravo.clipcut.widgets;

import mobi.alriro.lib.resource.WBRes;

public interface EffectItemListener {
    void itemLongClick(int pressPosition);

    void itemUp(WBRes res);
}
