package com.tencent.component.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.webkit.URLUtil;

import com.tencent.zebra.app.ImageEnvImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the component library's image loader: decodes an image from an http(s) URL or a local path on its
 * own threads and hands the bitmap (null when it cannot be had) to the listener on the main thread. Decoded images
 * stay in a memory cache until clear. While ImageEnvImpl says a list is scrolling, new loads wait until
 * onListViewIdle.
 */
public class ImageLoader {
    public interface ImageLoadListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final List<Runnable> mWaiting = new ArrayList<Runnable>();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Returns the cached bitmap at once, else null, and then loads it for the listener. */
    public Bitmap loadImage(final String url, final ImageLoadListener listener) {
        Bitmap cached = mCache.get(url);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                if (bitmap != null) {
                    mCache.put(url, bitmap);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(url, bitmap);
                    }
                });
            }
        };
        synchronized (mWaiting) {
            if (ImageEnvImpl.isListViewScrollIdle()) {
                mExecutor.execute(load);
            } else {
                mWaiting.add(load);
            }
        }
        return null;
    }

    private static Bitmap decode(String url) {
        try {
            if (!URLUtil.isNetworkUrl(url)) {
                return BitmapFactory.decodeFile(url);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Empties the memory cache (whether the flag also asks for the disk cache is not known; there is none). */
    public void clear(boolean flag) {
        mCache.evictAll();
    }

    /** A list stopped scrolling: the loads asked for meanwhile start. */
    public static void onListViewIdle() {
        synchronized (INSTANCE.mWaiting) {
            for (Runnable load : INSTANCE.mWaiting) {
                INSTANCE.mExecutor.execute(load);
            }
            INSTANCE.mWaiting.clear();
        }
    }
}
