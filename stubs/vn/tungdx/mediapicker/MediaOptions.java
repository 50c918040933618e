/*
 * Stand-in for the tungdx media picker's options (not on Maven Central), under the shrunk names the
 * code uses: c() photos may be picked, d() photos and videos both (the gallery may switch), i() the
 * items picked already.
 */
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Parcelable {
    private final boolean photos;
    private final boolean videos;
    private final ArrayList<MediaItem> selected;

    public MediaOptions(boolean photos, boolean videos, List<MediaItem> selected) {
        this.photos = photos;
        this.videos = videos;
        this.selected = selected == null ? null : new ArrayList<>(selected);
    }

    public boolean c() {
        return photos;
    }

    public boolean d() {
        return photos && videos;
    }

    public List<MediaItem> i() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photos ? 1 : 0);
        dest.writeInt(videos ? 1 : 0);
        dest.writeTypedList(selected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            boolean photos = in.readInt() == 1;
            boolean videos = in.readInt() == 1;
            return new MediaOptions(photos, videos, in.createTypedArrayList(MediaItem.CREATOR));
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };
}
