/*
 * Lists media files stored directly in the app's folder on external storage, and deletes them.
 * loadVideos queries MediaStore's video and audio tables with one path filter and turns each row
 * into a VideoItemInfo through addVideoItem or addAudioItem. It then sorts the combined list
 * newest first by modification time. The returned list is never null. It is empty without a
 * context, a storage directory or any rows, and an exception mid-scan keeps the items added before
 * it. deleteVideo removes a file and asks the media scanner to rescan its path.
 */
package com.renravo.clipcut.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class StudioInfoProvider {

  private Context context;

  public StudioInfoProvider(Context context) {
    this.context = context;
  }

  public List<VideoItemInfo> loadVideos(){
    List<VideoItemInfo> videoItemList = null;

    if (null != context) {
      try {

        File file = Environment.getExternalStorageDirectory();
        if (null != file){
          String rootPath = file.getAbsolutePath();
          String path = rootPath + "/" + AppContextHolder.cachePath;

          // Only files directly inside the app folder, not in its subfolders
          String where = MediaStore.Images.Media.DATA + " LIKE '" + path + "%' AND " +
                  MediaStore.Images.Media.DATA + " NOT LIKE '" + path + "/%/%'";
          // With path ending in /X, a row at /X/a.mp4 passes both patterns, while /X/sub/a.mp4
          // matches the NOT LIKE pattern and is dropped.
          Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, null, null);

          if (null != cursor) {
            videoItemList = new ArrayList<>();
            // The cursor is moved to the first row before the count check, so the do-while reads
            // that row before advancing.
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
              cursor.close();
            } else {
              do {
                addVideoItem(cursor, videoItemList);
              } while (cursor.moveToNext());
              cursor.close();
            }
          }

          // Audio rows go into the same list, which is created here if the video query returned no
          // cursor.
          Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null);
          if (null != musicCursor) {
            if (null == videoItemList){
              videoItemList = new ArrayList<>();
            }
            musicCursor.moveToFirst();
            if (musicCursor.getCount() == 0) {
              musicCursor.close();
            } else {
              do {
                addAudioItem(musicCursor, videoItemList);
              } while (musicCursor.moveToNext());
              musicCursor.close();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (null == videoItemList){
      videoItemList = new ArrayList<>();
    }
    if (videoItemList.size() > 1){
      AddedTimeComparator comparator = new AddedTimeComparator();
      try{
        // A sort failure is logged and the list is returned in whatever order the sort left it.
        Collections.sort(videoItemList,comparator);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    return videoItemList;
  }

  private void addVideoItem(Cursor cursor, List<VideoItemInfo> list){
    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    String title = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
    String album = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
    String artist = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
    String displayName = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
    String mimeType = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
    String path = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
    // DATE_MODIFIED is in seconds; multiplying gives milliseconds, e.g. 1500 becomes 1500000,
    // stored as a String that the comparator parses back.
    long addedTime = cursor.getLong(cursor.getColumnIndexOrThrow
            (MediaStore.Video.Media.DATE_MODIFIED))*1000;
    // Duration is read as an int and widened to long.
    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

    VideoItemInfo videoItemInfo = new VideoItemInfo(id, title, album,
            artist, displayName, mimeType, path, size, duration);
    // The name is the text after the last '/'; a path with no '/' gives lastIndexOf -1, so the
    // whole path is used. A null path throws here, and the outer catch ends the scan.
    videoItemInfo.setName(path.substring(path.lastIndexOf("/")+1,path.length()));
    videoItemInfo.setAddedTime(String.valueOf(addedTime));
    videoItemInfo.setVideo(true);

    // Only MP4 videos are kept, though every row is fully read first; addAudioItem keeps all audio
    // rows.
    if ("video/mp4".equals(mimeType)) {
      list.add(videoItemInfo);
    }
  }

  private void addAudioItem(Cursor cursor, List<VideoItemInfo> list){
    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    String title = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
    String album = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
    String artist = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
    String displayName = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
    String mimeType = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
    String path = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
    long addedTime = cursor.getLong(cursor.getColumnIndexOrThrow
            (MediaStore.Audio.Media.DATE_MODIFIED))*1000;
    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

    VideoItemInfo videoItemInfo = new VideoItemInfo(id, title, album,
            artist, displayName, mimeType, path, size, duration);
    videoItemInfo.setName(path.substring(path.lastIndexOf("/")+1,path.length()));
    videoItemInfo.setAddedTime(String.valueOf(addedTime));
    videoItemInfo.setVideo(false);

    list.add(videoItemInfo);
  }

  public void deleteVideo(VideoItemInfo videoItemInfo){
    File file = new File(videoItemInfo.getPath());
    if (file.exists()){
      file.delete();
    }
    // The broadcast is sent even when the file was already absent, so the scanner rescans that
    // path either way.
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri uri = Uri.fromFile(file);
    intent.setData(uri);
    context.sendBroadcast(intent);
  }

  // Sorts newest first
  private class AddedTimeComparator implements Comparator<VideoItemInfo> {

    @Override public int compare(VideoItemInfo lhs, VideoItemInfo rhs) {
      String lLong = lhs.getAddedTime();
      String rLong = rhs.getAddedTime();
      long lValue = 0;
      long rValue = 0;
      // If either time is null, both stay 0 and the items compare equal; a non-numeric string
      // throws NumberFormatException, which the try around the sort catches.
      if(lLong!=null && rLong!=null){
        lValue = Long.valueOf(lLong);
        rValue = Long.valueOf(rLong);
      }
      // The larger time sorts first: 2000 against 1000 returns -1, so newer items lead.
      if (lValue > rValue) {
        return -1;
      }else if (lValue < rValue) {
        return 1;
      }
      return 0;
    }
  }
}
