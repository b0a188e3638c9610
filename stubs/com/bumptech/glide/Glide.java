// Stand-in for Glide (com.github.bumptech.glide, not served by the Maven registry): Glide.with(context)
// .load(file)...into(imageView) decodes the image file with BitmapFactory, scaled down to the view's size,
// and shows it in the ImageView. Decoded bitmaps are kept in a small memory cache unless the request
// skips it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class Glide {

    private static final int MEMORY_CACHE_BYTES = 8 * 1024 * 1024;

    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    static Bitmap getCached(String key) {
        return memoryCache.get(key);
    }

    static void putCached(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }
}
