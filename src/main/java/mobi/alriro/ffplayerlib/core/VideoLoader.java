/*
 * Queries the MediaStore external video table, optionally filtered by a selection clause, and
 * builds a VideoItemInfo for each row with the mime type video/mp4. Each entry takes its file name
 * from the path and its added time from the DATE_TAKEN string. The list is then sorted newest
 * first. It returns null when the context or cursor is null or the query has no rows, and an empty
 * list when rows exist but none is mp4. Any exception is printed and the list built so far is
 * returned.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoLoader {

	private Context context;

	public VideoLoader(Context c) {
		this.context = c;
	}


	public List<VideoItemInfo> loadVideos() {
		return loadVideos(null);
	}

	/**
	 * The selection is passed as a raw where clause with no arguments and no sort order.
	 */
	public List<VideoItemInfo> loadVideos(String selection) {
		Cursor cursor = null;
		List<VideoItemInfo> videoItemlist = null;
		if (context != null) {
			try {
				cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
					null, null);
				if (cursor != null) {
					videoItemlist = new ArrayList<VideoItemInfo>();
					cursor.moveToFirst();
					// Zero rows close the cursor and return null rather than the empty list just
					// made.
					if (cursor.getCount() == 0) {
						cursor.close();
						return null;
					}
					do {
						int id = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						String title = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						String album = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
						String artist = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
						String displayName = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
						String mimeType = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						String addTime = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
						// Duration is read with getInt and then widened to long.
						long duration = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						long size = cursor.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
						VideoItemInfo videoItem = new VideoItemInfo(id, title,
								album, artist, displayName, mimeType, path,
								size, duration);

						// The text after the last slash: "/sdcard/a/b.mp4" gives "b.mp4", and a
						// path with no slash gives the whole path, since lastIndexOf returns -1.
						String name=path.substring(path.lastIndexOf("/")+1, path.length());
						videoItem.setName(name);
						videoItem.setAddedTime(addTime);
						videoItem.setVideo(true);
						// Every row builds an item, but only mp4 rows are kept.
						if("video/mp4".equals(mimeType)){
							videoItemlist.add(videoItem);
						}

					} while (cursor.moveToNext());
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (videoItemlist != null) {
			Comparator<VideoItemInfo> comp = new AddedTimeComparator();
			try {
				Collections.sort(videoItemlist, comp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return videoItemlist;
	}

	/**
	 * Orders by added time parsed as a long, descending, so 200 sorts before 100; if either value
	 * is null, both count as 0 and compare equal. A non-numeric value throws, and the catch around
	 * the sort prints it and still returns the list.
	 */
	private class AddedTimeComparator implements Comparator<VideoItemInfo> {
		@Override
		public int compare(VideoItemInfo lhs, VideoItemInfo rhs) {
			String lAddedTime = lhs.getAddedTime();
			String rAddedTime = rhs.getAddedTime();
			Long lMid = (long) 0;
			Long rMid = (long) 0;
			if ((lAddedTime != null) && (rAddedTime != null)) {
				lMid = Long.valueOf(lAddedTime);
				rMid = Long.valueOf(rAddedTime);
			}
			return ((lMid > rMid) ? -1 : ((lMid < rMid) ? 1 : 0));
		}
	}
}
