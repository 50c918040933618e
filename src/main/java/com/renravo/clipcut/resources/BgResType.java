/*
 * Background kinds. initAssetItem builds a plain image resource only for IMAGE.
 */
package com.renravo.clipcut.resources;

public enum BgResType {
    IMAGE,TILE,COLOR,BLUR
}
