/*
 * Every loader shares one three-thread pool, one main-thread handler and one map of the URL each
 * view awaits, so rebinding a view drops the older result, even when another loader does the
 * rebinding. A load runs fetch and shape on a pool thread, then posts back to the main thread,
 * where the pending check decides whether the view changes. Size and rounding are instance fields
 * that shape reads on the pool thread as each image arrives, so changing them affects loads
 * already queued.
 */
package com.briteria.rsn.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.briteria.util.file.FileUtil;
import com.briteria.util.file.ImageFileUtil;
import com.briteria.util.file.ViewBinder;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews. A view first shows the loader's placeholder; the image
 * then comes from the disk cache (ImageFileUtil) or an HTTP download (saved to the disk cache),
 * decoded off the main thread. When a view is reused for another URL before its image arrives,
 * the late image is dropped.
 */
public class ImageLoader2 implements ViewBinder {

    /**
     * Shared by all instances: at most three images download and decode at once, and further
     * requests wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view is waiting for (read and written on the main thread). */
    private static final Map<ImageView, String> sPending = new WeakHashMap<ImageView, String>();

    protected final Context context;
    private final Bitmap placeholder;
    private boolean rounded;
    private int imageWidth;
    private int imageHeight;

    protected ImageLoader2(Context context, Bitmap placeholder) {
        // The application context is kept, so a long-lived loader holds no Activity.
        this.context = context.getApplicationContext();
        this.placeholder = placeholder;
    }

    public static ImageLoader2 getInstance(Context context, Bitmap placeholder) {
        return new ImageLoader2(context, placeholder);
    }

    /** A loader whose placeholder is a drawable resource (null when it is no bitmap). */
    public static ImageLoader2 getInstance(Context context, int placeholderRes) {
        // For a drawable that is not a BitmapDrawable the placeholder is null, and the view shows
        // no image while loading.
        return new ImageLoader2(context, bitmapOf(context, placeholderRes));
    }

    static Bitmap bitmapOf(Context context, int res) {
        Drawable d = context.getResources().getDrawable(res);
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Images are cut to a circle. */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    /** Images are scaled to width x height pixels (0 keeps their size). */
    public void setImageSize(int width, int height) {
        // Scaling needs both values positive; zero or a negative value in either keeps the decoded
        // size.
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /** Shows the placeholder in imageView, then the image at url once it is loaded. */
    @Override
    public void loadImage(final String url, final ImageView imageView) {
        // Set at once, so a reused view never keeps showing its previous image while the new one
        // loads.
        imageView.setImageBitmap(placeholder);
        // "downpic" is the settings' no-picture mode: the placeholder stays.
        if (TextUtils.isEmpty(url) || MyPreferenceManager.readBoolean(context, "downpic", false)) {
            // Clearing the entry also makes any earlier load for this view drop its result.
            sPending.remove(imageView);
            return;
        }
        // Replaces any earlier URL for this view; the earlier task still runs, but the check below
        // discards its bitmap.
        sPending.put(imageView, url);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                // The view and sPending are only touched on the main thread, so the result is
                // posted there.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Also drops a duplicate: if the same URL was requested twice for this
                        // view, the first result removes the entry and the second finds none.
                        if (!url.equals(sPending.get(imageView))) {
                            return;
                        }
                        sPending.remove(imageView);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the image at url on the calling (worker) thread, from the disk cache or the network;
     * null when it cannot be had.
     */
    public Bitmap loadImage(Context context, String url, boolean isPicNews) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return fetch(url);
    }

    /** Downloads url into the file FileUtil keeps for it (FileUtil.toFileName(url)); true when it is there. */
    public boolean downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = FileUtil.getFile(context, url);
        if (file.isFile()) {
            return true;
        }
        byte[] data = HttpUtil.getBytes(url);
        // Only bytes that decode as a bitmap are written; false when the download, that check or
        // the write fails.
        return data != null && BitmapFactory.decodeByteArray(data, 0, data.length) != null
                && FileUtil.writeBytes(file, data);
    }

    /** Disk cache, else network (then cached on disk); decoded and shaped. */
    protected Bitmap fetch(String url) {
        File file = ImageFileUtil.getCacheFile(context, url);
        if (!file.isFile()) {
            byte[] data = HttpUtil.getBytes(url);
            // This decode only validates the bytes; the bitmap actually used is decoded again from
            // the file, so the cache and network paths end the same way.
            if (data == null || BitmapFactory.decodeByteArray(data, 0, data.length) == null) {
                return null;
            }
            FileUtil.writeBytes(file, data);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : shape(bitmap);
    }

    private Bitmap shape(Bitmap bitmap) {
        // Scaled to exactly the target without keeping the ratio: 640x480 with a 320x320 target
        // becomes 320x320, and an image already at the target size is returned as is.
        if (imageWidth > 0 && imageHeight > 0
                && (bitmap.getWidth() != imageWidth || bitmap.getHeight() != imageHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        }
        if (rounded) {
            // A 200x100 bitmap gives a 100x100 circle; the shader starts at the origin, so the
            // circle shows the left square of the image.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            bitmap = out;
        }
        return bitmap;
    }
}
