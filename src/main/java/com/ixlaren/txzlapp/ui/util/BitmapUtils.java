/*
 * Compresses a photo file off the UI thread. compressFile takes a CompressFileBean built through
 * its Builder and runs the decode, resize, quality loop and write on a new Thread. Each outcome is
 * posted to the handler from MainHandler.getInstance(), with errors going through postFailed.
 * calculateInSampleSize picks the coarse decode step and an exact scale finishes the fit.
 * compressBitmap is a separate direct resize.
 */
package com.ixlaren.txzlapp.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ixlaren.txzlapp.common.utils.MainHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Photo compression used before watermarking: compressFile shrinks a picture file on a background
 * thread and reports back on the main thread.
 */
public class BitmapUtils {

    /**
     * Decodes fileSource scaled down (power-of-two inSampleSize, then exactly) to fit within
     * reqWidth x reqHeight keeping its proportions, encodes it as JPEG starting at quality_max and
     * lowering the quality in steps of 5 until the result is at most kb_max KB (or the quality
     * reaches 5), writes it to fileCompressed (source and target may be the same file) and calls
     * back on the main thread.
     */
    public static void compressFile(final CompressFileBean bean, final CompressFileCallback callback) {
        final Handler handler = MainHandler.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size into options, without allocating
                    // pixels, so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(bean.fileSource, options);
                    options.inSampleSize = calculateInSampleSize(options, bean.reqWidth, bean.reqHeight);
                    options.inJustDecodeBounds = false;
                    Bitmap decoded = BitmapFactory.decodeFile(bean.fileSource, options);
                    // decodeFile returns null for a missing or undecodable file, and that case is
                    // reported as a failure instead of being thrown.
                    if (decoded == null) {
                        postFailed(handler, callback, "图片解码失败");
                        return;
                    }
                    // Sampling only halves, so the decoded image can still be larger than
                    // requested. This factor finishes the fit and is capped at 1, so small images
                    // are never enlarged. Example: 4000x3000 into 1280x960 samples by 2 to
                    // 2000x1500, then scale is 0.64 for both sides, giving 1280x960.
                    float scale = bean.reqWidth > 0 && bean.reqHeight > 0 ? Math.min(1f, Math.min(
                            (float) bean.reqWidth / decoded.getWidth(), (float) bean.reqHeight / decoded.getHeight())) : 1f;
                    final Bitmap bitmap = scale < 1f ? Bitmap.createScaledBitmap(decoded,
                            Math.round(decoded.getWidth() * scale), Math.round(decoded.getHeight() * scale), true) : decoded;
                    int quality = bean.quality_max;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    // The size check uses whole KB. With quality_max 90 and kb_max 200, a 350 KB
                    // result is re-encoded at 85, then 80, and so on until it fits. The loop stops
                    // once quality is 5 or below, even if the file is still too large, and never
                    // runs when quality_max starts at 5 or less.
                    while (baos.size() / 1024 > bean.kb_max && quality > 5) {
                        quality -= 5;
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    }
                    final File file = new File(bean.fileCompressed);
                    File dir = file.getParentFile();
                    // Missing parent folders are created so a new output path can be written. The
                    // whole JPEG is already in memory before the file is opened, which is why
                    // source and target may be the same path.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompressFileFinished(file, bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailed(handler, callback, e.getMessage());
                }
            }
        }).start();
    }

    private static void postFailed(Handler handler, final CompressFileCallback callback, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompressFileFailed(error);
            }
        });
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The step doubles while the halved image would still cover both requested sides; a
            // requested side of 0 or less keeps it at 1. Example: 1000x800 for 300x300 gives 2
            // (500x400), since 4 would give 250x200.
            while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the bitmap scaled to width x height (the same bitmap when it already has that size).
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * These are the settings for one compressFile call. Fields left unset stay 0 or null, and a
     * request size of 0 or less turns off resizing.
     */
    public static class CompressFileBean {
        private int kb_max;
        private int quality_max;
        private int reqWidth;
        private int reqHeight;
        private String fileSource;
        private String fileCompressed;

        public static class Builder {
            private CompressFileBean bean = new CompressFileBean();

            public Builder setKb_max(int kb_max) {
                bean.kb_max = kb_max;
                return this;
            }

            public Builder setQuality_max(int quality_max) {
                bean.quality_max = quality_max;
                return this;
            }

            public Builder setReqWidth(int reqWidth) {
                bean.reqWidth = reqWidth;
                return this;
            }

            public Builder setReqHeight(int reqHeight) {
                bean.reqHeight = reqHeight;
                return this;
            }

            public Builder setFileSource(String fileSource) {
                bean.fileSource = fileSource;
                return this;
            }

            public Builder setFileCompressed(String fileCompressed) {
                bean.fileCompressed = fileCompressed;
                return this;
            }

            public CompressFileBean build() {
                return bean;
            }
        }
    }

    public interface CompressFileCallback {
        void onCompressFileFinished(File file, Bitmap bitmap);

        void onCompressFileFailed(String error);
    }
}
