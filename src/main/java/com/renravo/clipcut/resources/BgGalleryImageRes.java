/*
 * Background resource for an image chosen from the gallery, identified by a URI string and saved
 * as a BgGalleryMemento. The full image is decoded from that URI with a quality value chosen by
 * device class, while icons stored as assets are loaded directly. Without a URI it falls back to
 * the BackgroundRes behaviour.
 */
package com.renravo.clipcut.resources;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.mementos.BgGalleryMemento;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.util.BitmapLoader;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBRes;

public class BgGalleryImageRes extends BackgroundRes {
	private String uri;

    /**
     * Medium is checked before low, so a device flagged as both gets 640; otherwise low gives 540
     * and any other device gets 720.
     */
    public static int getImageQuality(){
        if(ClippingApplication.isMediumPhone){
            return 640;
        }
        if(ClippingApplication.isLowPhone){
            return 540;
        }
        return 720;
    }
	
	@Override
	public ObjectMemento createMemento() {
		BgGalleryMemento memento = new BgGalleryMemento();
		memento.setName(getName());
		// The memento keeps no asset file name or type, so a restore sets the file name to empty
		// and the type to null; only the URI identifies the picture.
		memento.setImageFileName("");
		memento.setImageType(null);
		memento.setUri(uri);
		return memento;
	}

	@Override
	public Bitmap getIconBitmap() {
		if(getIconType() == WBRes.LocationType.ASSERT) {
			if(ClippingApplication.isLowPhone){
				// On low-end devices the asset loader gets an extra argument of 2.
				return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName(),2);
			} else {
				return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName());
			}
		}
		return super.getIconBitmap();
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		// A null URI and an empty one both take the superclass path.
		if(!TextUtils.isEmpty(uri)) {
			return BitmapLoader.loadBitmap(context, Uri.parse(uri), getImageQuality());
		}
		return super.getLocalImageBitmap();
	}

	public String getUri() {
		return uri;
	}

	@Override
	public void restoreFromMemento(ObjectMemento objectMemento) {
		if (objectMemento instanceof BgGalleryMemento) {
			BgGalleryMemento memento = (BgGalleryMemento)objectMemento;
			setName(memento.getName());
			setImageFileName(memento.getImageFileName());
			setImageType(memento.getImageType());
			uri = memento.getUri();
		}
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}
}
