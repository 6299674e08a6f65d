package com.ixlaren.txzlapp.common.utils.attach;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩工具类
 */
public class ImageCompressUtil {
	private static final int MAX_SIZE = 1280;

	/**
	 * Decodes the image at path, shrunk by a power of two so that its longer side is at most
	 * 1280 px. Returns null if the file cannot be decoded.
	 */
	public static Bitmap compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIZE) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
