/*
 * Loads local image files into ImageViews off the main thread. loadImage records the path each
 * view currently wants and either sets a cached Bitmap at once or queues a task. Worker threads
 * always take from the front of one shared deque, so FIFO appends and serves the oldest request
 * first, while LIFO prepends and serves the newest first. Each task decodes a bitmap sampled down
 * to the view's size, caches it in an LruCache sized to one eighth of the maximum heap, and posts
 * it to the main thread. There it is set only if the view still wants that path. The singleton
 * keeps the thread count and type from its first creation.
 */
package com.cy.kindergarten.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * @Title: ImageLoader
 * @Package com.cy.kindergarten.util
 * @Description: 本地图片加载器：后台线程按ImageView大小压缩读取，内存缓存，FIFO/LIFO调度
 */
public class ImageLoader {

    /**
     * Order in which queued load tasks are served.
     */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;

    private final LruCache<String, Bitmap> mLruCache;
    private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<Runnable>();
    private final Type mType;
    /**
     * Results are posted through this handler because views must be changed on the main thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /** 每个ImageView当前要显示的路径，防止复用的View显示错位 */
    private final Map<ImageView, String> mViewPaths = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ImageLoader(int threadCount, Type type) {
        // A null type falls back to LIFO.
        mType = type == null ? Type.LIFO : type;
        // The budget is in bytes, e.g. a 256 MB heap limit gives a 32 MB cache. sizeOf also
        // returns bytes, so the units match.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes of pixel data, e.g. a 100x100 ARGB_8888 bitmap is 400 × 100 = 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
        // At least one worker is started, even for a zero or negative threadCount.
        for (int i = 0; i < Math.max(threadCount, 1); i++) {
            Thread worker = new Thread("ImageLoader-" + i) {
                public void run() {
                    while (true) {
                        try {
                            // takeFirst blocks until a task is queued. An interrupt ends the
                            // worker, and a RuntimeException is logged so the worker keeps
                            // running.
                            mTasks.takeFirst().run();
                        } catch (InterruptedException e) {
                            return;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Daemon workers do not keep the process's VM alive once other threads finish.
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * 单例，线程数和调度方式以第一次调用为准
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * 异步加载本地图片到imageView
     */
    public void loadImage(final String path, final ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        // The wanted path is recorded before the cache check, so a slower task for the view's
        // previous path can no longer overwrite it. Weak keys let discarded views be
        // garbage-collected.
        mViewPaths.put(imageView, path);
        Bitmap bm = mLruCache.get(path);
        if (bm != null) {
            imageView.setImageBitmap(bm);
            return;
        }
        // The size is read here on the calling thread and captured, so the task never touches the
        // view's layout.
        final int[] size = getImageViewSize(imageView);
        Runnable task = new Runnable() {
            public void run() {
                // The cache is checked again because another queued task for the same path may
                // have filled it meanwhile.
                Bitmap bitmap = mLruCache.get(path);
                if (bitmap == null) {
                    bitmap = decodeSampledBitmapFromPath(path, size[0], size[1]);
                    if (bitmap != null) {
                        mLruCache.put(path, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                mUIHandler.post(new Runnable() {
                    public void run() {
                        // A view reused for a new path ignores results for its old path, and a
                        // failed decode leaves the view as it is.
                        if (result != null && path.equals(mViewPaths.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        };
        if (mType == Type.FIFO) {
            mTasks.addLast(task);
        } else {
            // In LIFO mode the most recent request runs next.
            mTasks.addFirst(task);
        }
    }

    private int[] getImageViewSize(ImageView imageView) {
        DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
        // Fallback chain for each side: measured size, then layout params, then max size, then
        // screen size. MATCH_PARENT and WRAP_CONTENT are negative and are skipped, and an unset
        // max size is Integer.MAX_VALUE, so screen size is used.
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = dm.widthPixels;
        }
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = dm.heightPixels;
        }
        // Both sides are at least 1, so the sample ratios never divide by zero.
        return new int[]{Math.max(width, 1), Math.max(height, 1)};
    }

    private Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass reads the dimensions without allocating pixels. If the file is
        // unreadable, outWidth stays negative, the sample stays 1 and the second decode returns
        // null.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // The larger ratio is used, so both sides fit. For example 4000x3000 into 1000x1000 gives
        // ratios 4 and 3, so sample 4 and about 1000x750.
        if (options.outWidth > width || options.outHeight > height) {
            int widthRadio = Math.round(options.outWidth * 1.0f / width);
            int heightRadio = Math.round(options.outHeight * 1.0f / height);
            inSampleSize = Math.max(1, Math.max(widthRadio, heightRadio));
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
