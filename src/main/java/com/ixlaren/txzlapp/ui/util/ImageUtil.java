package com.ixlaren.txzlapp.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlaren.txzlapp.MainApp;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Watermark helpers. All sizes and offsets are in bitmap pixels (the photos are a fixed pixel
 * size, so the text size does not depend on the screen density); the Context parameters are not
 * needed for that.
 */
public class ImageUtil {

    /**
     * Returns the bitmap scaled to w x h pixels.
     */
    public static Bitmap scaleWithWH(Bitmap src, double w, double h) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, (int) w, (int) h, true);
    }

    /**
     * Returns a copy of src with mark drawn with its top-left corner at (left, top).
     */
    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap mark, int left, int top) {
        if (src == null) {
            return null;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (mark != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(mark, left, top, null);
        }
        return result;
    }

    /**
     * Height of one text line (ascent to descent) at textSize pixels. Callers stack lines by
     * passing multiples of it as the bottom offset of drawTextToRightBottom.
     */
    public static float getTextHeight(String text, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Returns a copy of bitmap with text (size pixels, color) drawn right-aligned, its right edge
     * right pixels from the right border and the bottom of the line bottom pixels above the lower
     * border.
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int size, int color, int right, int bottom) {
        if (bitmap == null) {
            return null;
        }
        if (text == null) {
            text = "";
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        float x = result.getWidth() - paint.measureText(text) - right;
        float y = result.getHeight() - bottom - paint.getFontMetrics().descent;
        Canvas canvas = new Canvas(result);
        canvas.drawText(text, x, y, paint);
        return result;
    }

    /**
     * Writes the bitmap to file as JPEG at the configured picture quality (the server compress
     * ratio); false when the bitmap is null or writing fails.
     */
    public static boolean isCompressBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, MainApp.getInstance().getPictureCompress(), fos);
            fos.flush();
            fos.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
