/*
 * Fixed presets that pair a dpi value with a bitrate and a compression level; a lower dpi gets a
 * lower bitrate and a higher compression level.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 视频压缩
 *
 */
public enum DpiLevel {
	DPI_320(320, 150000, 16),
	DPI_480(480, 300000,14),
	DPI_640(640, 600000,10),
	DPI_720(720,700000,8),
	DPI_1080(1080,800000,4);
	DpiLevel(int dpi,int bitrate,int compressionLevel) {
		this.dpi=dpi;
		this.bitrate =bitrate;
		this.compressionLevel=compressionLevel;
	}
	public int dpi;
	public int bitrate;
	public int compressionLevel;
}
