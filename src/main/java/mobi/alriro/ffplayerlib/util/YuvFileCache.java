/*
 * Stores bitmaps as raw I420 frames in a hidden .tmpb folder on external storage and reads them
 * back. saveBitmap writes two files per key: the converted pixels under the key's name, and a
 * width:height text file under key.yuvsize. loadFrame reads the size file first to learn how many
 * bytes to read, and delete removes both. Keys are used directly as file names in that folder.
 */
package mobi.alriro.ffplayerlib.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

/**
 * 本地YUV缓存图片工具类
 */
public class YuvFileCache {

	public static String getCacheDir(){
		String PATH = Environment.getExternalStorageDirectory().getPath() + "/"+".tmpb"+"/";//存放图片文件的路径
		File baseFile = new File(PATH);
		if(!baseFile.exists()){
			baseFile.mkdir();
		}
		return baseFile.getAbsolutePath();
	}
 
	/**
	 * 保存到本地缓存
	 */
	public static String saveBitmap(String key,Bitmap bitmap){
		try {
			// Holding the bitmap's monitor serializes this block with any other code that
			// synchronizes on the same bitmap.
			synchronized (bitmap) {
				String fileName = null;
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				byte[] data = new byte[bitmap.getByteCount()];
				ByteBuffer buffer = ByteBuffer.wrap(data);
				buffer.position(0);
				bitmap.copyPixelsToBuffer(buffer);
				// I420 holds a full-size Y plane plus quarter-size U and V planes, 1.5 bytes per
				// pixel. For example 180x180 gives 32400 + 2 × 8100 = 48600 bytes. The source rows
				// are passed with their stride from getRowBytes.
				byte[] output = new byte[Math.round(width * height * 3.0F / 2.0F)];
				YuvUtil.rgb565ToI420(data, output, bitmap.getRowBytes(), width, height);

				fileName = getCacheDir()+"/"+key;

				FileOutputStream outStream = new FileOutputStream(fileName);
				outStream.write(output);
				outStream.close();
				String sizeFileName = getCacheDir()+"/"+key+".yuvsize";
				// The size file holds text such as 180:180, which loadFrame splits on the colon.
				String sizeStr = ""+width+":"+height;
				FileOutputStream sizeStream = new FileOutputStream(sizeFileName);
				sizeStream.write(sizeStr.getBytes());
				sizeStream.close();

				buffer.clear();

				return fileName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 加载帧
	 */
	public static byte[] loadFrame(String key,Point outSize){
		String fileName = getCacheDir()+"/"+key;
		String sizeFileName = getCacheDir()+"/"+key+".yuvsize";

		int width = 0;
		int height = 0;

		try {
			FileReader fileReader = new FileReader(sizeFileName);
			BufferedReader breader = new BufferedReader(fileReader);

			String sizeStr = breader.readLine();

			String[] size = sizeStr.split(":");
			// A size line that does not split into exactly two parts returns null without reading
			// the frame. A missing file or an unparsable number lands in the catch and also gives
			// null.
			if(size.length == 2) {
				width = Integer.valueOf(size[0]);
				height = Integer.valueOf(size[1]);

				// outSize is optional; when given, it receives the frame's width and height.
				if (outSize != null) {
					outSize.x = width;
					outSize.y = height;
				}

				// The same 1.5-bytes-per-pixel length as in saveBitmap, so the buffer matches the
				// file that was written.
				byte[] output = new byte[Math.round(width * height * 3.0F / 2.0F)];
				FileInputStream inputStream = new FileInputStream(fileName);
				inputStream.read(output);
				inputStream.close();
				fileReader.close();
				breader.close();
				return output;
			}
			fileReader.close();
			breader.close();
		}catch (Exception e){
			e.printStackTrace();
		}
 
		return null;
	}
 
	/**
	 * 删除指定缓存
	 */
	public static void delete(String key){
		// The frame file and its size file are checked and removed independently, so a
		// half-written entry is still cleaned of whatever exists.
		String fileName = getCacheDir()+"/"+key;
		//生成具体存储路径文件对象
		File f = new File(fileName);
		//若此文件存在，则删除
		if(f.exists()){
			f.delete();
		}

		fileName = getCacheDir()+"/"+key+".yuvsize";
		//生成具体存储路径文件对象
		f = new File(fileName);
		//若此文件存在，则删除
		if(f.exists()){
			f.delete();
		}
	}
}
