/*
 * Holds a fixed reference to the ClipShareActivity passed in at construction.
 */
package com.renravo.clipcut.activity;

/** @noinspection ALL*/
public final class ShareActivityHolder {
    private final ClipShareActivity shareActivity;
    public ShareActivityHolder(ClipShareActivity productionActivity) {
        this.shareActivity = productionActivity;
    }
}
