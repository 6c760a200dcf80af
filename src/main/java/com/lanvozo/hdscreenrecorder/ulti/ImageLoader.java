/*
 * Loads video thumbnails for the recordings list: a frame of the video scaled to about the asked
 * size, made on a worker thread, kept in a memory cache and set on the UI thread. A row that was
 * recycled for another file while its frame loaded is left alone.
 */
package com.lanvozo.hdscreenrecorder.ulti;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanvozo.hdscreenrecorder.notify.OnLoadFileListner;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader sInstance;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ImageLoader() {
        // A quarter of the heap, counted in kilobytes.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void DisplayImage(final String path, final ImageView imageView, final OnLoadFileListner listener,
                             final int size, final boolean isAnimation) {
        mImageViews.put(imageView, path);
        listener.onStart();
        Bitmap cached = mMemoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            listener.onSuccess(false);
            return;
        }
        imageView.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(path, size);
                if (bitmap != null) {
                    mMemoryCache.put(path, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(mImageViews.get(imageView))) {
                            return;
                        }
                        if (bitmap == null) {
                            listener.onFailed();
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                        if (isAnimation) {
                            imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in));
                        }
                        listener.onSuccess(isAnimation);
                    }
                });
            }
        });
    }

    private Bitmap loadThumbnail(String path, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            float scale = (float) size / Math.max(frame.getWidth(), frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
