/*
 * Builds a list of songs from the device's external media store and skips any track whose title
 * matches a resource already held by MusicManager. The constructor only keeps the Context. Each
 * call to getList runs one query, turns each kept row into a MusicRes through initItem, and
 * returns the collected list, or null when the query finds no rows at all.
 */
package com.mivimex.onlinemusic.widgets.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivimex.onlinemusic.resources.MusicManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class MusicInfoProvider {

	/**
	 * Used only in getList, to reach the content resolver and the MusicManager singleton.
	 */
	private Context context;
	

	/**
	 * 本地音乐歌曲数据源的提供者
	 * 查询外部存储器上的歌曲
	 */
	public MusicInfoProvider(Context context) {
		
		this.context = context;
	}

	/**
	 * Copies the four values straight into a new MusicRes without checking them, so callers
	 * replace placeholder names before calling.
	 */
	private MusicRes initItem(String name, String author, String path, long time){
		
		MusicRes item = new MusicRes();
		item.setMusicName(name);
		item.setMusicAuthor(author);
		item.setMusicNativePath(path);
		item.setMusicTotalTime(time);
		return item;
	}

	/**
	 * 数据封装
	 * 没有歌曲时返回 null
	 */
	public List<MusicRes> getList(){

		MusicRes item;
		List<MusicRes> list = new ArrayList<MusicRes>();
		String name;
		String author;
		String path;
		long time;
		//查询数据库  --歌手名字 --歌曲名字--音频时长--歌曲的路径
		ContentResolver resolver = context.getContentResolver();//内容提供者
		try {
			// Rows come back ordered by the media store's title sort key. A null cursor skips
			// everything and an empty list is returned.
			Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, "title_key");//查询多媒体数据库
			if(cursor!=null){
				// An empty result returns null rather than an empty list, so callers must handle
				// both.
				if (cursor.getCount() == 0) {
					cursor.close();
					return null;
				}
				if(cursor.moveToFirst()==false){
					//表示没有数据
				}else{
					do {
						// 自动增长的id
						int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						name = cursor.getString(cursor
								.getColumnIndexOrThrow("title"));// 名字
						author = cursor.getString(cursor
								.getColumnIndexOrThrow("artist"));// 歌手名字
						path = cursor.getString(cursor
								.getColumnIndexOrThrow("_data"));// 歌曲的路径

						time = cursor.getInt(cursor
								.getColumnIndexOrThrow("duration"));// 时长
						long size = cursor.getLong(cursor
								.getColumnIndexOrThrow("_size"));// 文件大小

						int is_music = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
					    boolean isItemExists = true; // 为 true 时表示该歌曲不在已有列表中
					    
					    // Fetched again for every row. A song counts as already present when any
					    // existing resource has exactly the same title, whatever its artist or
					    // path.
					    List<MusicRes> items = MusicManager.getInstance(context).getResList();
					    for (MusicRes musicRes : items) {
							String title = musicRes.getMusicName();
							if (title.equals(name)) {
								isItemExists = false;
							}
						}
						// Rows the media store marks as non-music audio are dropped, and so are
						// titles already listed.
						if(is_music != 0 && isItemExists ){
							// The media store placeholder "<unknown>" and the empty string both
							// become "unknown"; for example, an artist of "<unknown>" is stored as
							// "unknown".
							if(name.equals("<unknown>") || name.equals("")){
								name = "unknown";
							}
							if( "<unknown>".equals(author) || "".equals(author)){
								author = "unknown";
							}
							item = initItem(name, author, path, time);
							list.add(item);
						}
					} while (cursor.moveToNext());
					cursor.close();
				}
			}
		} catch (Exception e) {
			// Any exception, including a missing column reported by getColumnIndexOrThrow, is
			// printed, and the songs collected before it are returned.
			e.printStackTrace();
		}
		return list;
	}

}
