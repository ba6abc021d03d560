/*
 * On the first getsInstance call, builds one Volley RequestQueue on the application context and an
 * ImageLoader that shares it and keeps decoded bitmaps in an in-memory LRU cache. Later calls
 * return the same pair.
 */
package project.makura.learnwithkepi.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import project.makura.learnwithkepi.MyApplication;

/**
 * One Volley request queue and one image loader for the whole app.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton() {
        // Needs MyApplication.onCreate to have run, since getAppContext reads the instance that
        // method stores.
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // An eighth of the memory this process may use, in kilobytes.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are in kilobytes to match the limit: with 64 MB available the cache
                    // holds 8192 KB, and a 100 by 100 bitmap at 4 bytes a pixel counts as 40000 /
                    // 1024 = 39 KB.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static VolleySingleton getsInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }
}
