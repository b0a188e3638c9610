// Stand-in for Glide's RequestBuilder (com.github.bumptech.glide, not served by the Maven registry): the
// options of one image load, run by into(ImageView).
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class RequestBuilder {

    /** Longest side decoded when the target view has no size yet. */
    private static final int DEFAULT_MAX_SIDE = 1024;

    private final File file;
    private boolean fitCenter;
    private boolean skipMemoryCache;

    RequestBuilder(File file) {
        this.file = file;
    }

    /**
     * Scales the image to fit inside the view, keeping its aspect ratio.
     */
    public RequestBuilder fitCenter() {
        fitCenter = true;
        return this;
    }

    /**
     * This stand-in keeps no disk cache, so every strategy reads the image from its file.
     */
    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /**
     * Decodes the file and shows it in the view; a file that cannot be read or decoded clears the view.
     */
    public void into(ImageView view) {
        int maxWidth = view.getWidth() > 0 ? view.getWidth() : DEFAULT_MAX_SIDE;
        int maxHeight = view.getHeight() > 0 ? view.getHeight() : DEFAULT_MAX_SIDE;
        if (fitCenter) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (file == null || !file.canRead()) {
            view.setImageDrawable(null);
            return;
        }
        String key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + maxWidth + "x" + maxHeight;
        Bitmap bitmap = skipMemoryCache ? null : Glide.getCached(key);
        if (bitmap == null) {
            bitmap = decode(file, maxWidth, maxHeight);
            if (bitmap != null && !skipMemoryCache) {
                Glide.putCached(key, bitmap);
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static Bitmap decode(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
