/*
 * Fills an ImageView with a downloaded picture. The placeholder is set on the calling thread, the
 * download and decoding run on a pool of two threads, and the bitmap is handed back to the main
 * thread. File uuids are turned into a portal file path, and any address not starting with "http"
 * is put after the server_url resource.
 */
package net.garvotro.libedutto.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.scic3.ciw.swrkm.R;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;

/**
 * Shows a placeholder at once, then the image downloaded in the background. A relative URL and
 * a file uuid are served by the portal (server_url).
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final String FILE_PATH = "/cmm/fms/FileMob/image.mob?fileUuid=";
    /**
     * At most two downloads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static void load(String url, ImageView target, int placeholderRes, int width, int height) {
        // The placeholder shows at once; if the download fails, it stays.
        target.setImageResource(placeholderRes);
        fetch(url, target, width, height);
    }

    public static void loadThumbnail(String fileUuid, ImageView target, int placeholderRes) {
        target.setImageResource(placeholderRes);
        loadImage(fileUuid, target);
    }

    public static void loadImage(String fileUuid, ImageView target) {
        // An empty uuid becomes a null URL, which fetch ignores, so only the placeholder is shown.
        fetch(StringUtil.isEmpty(fileUuid) ? null : FILE_PATH + fileUuid, target, 0, 0);
    }

    private static void fetch(String url, final ImageView target, final int width, final int height) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // For example "/img/a.png" becomes server_url followed by "/img/a.png"; a full http or
        // https address is used as it is.
        final String address = url.startsWith("http") ? url : target.getContext().getString(R.string.server_url) + url;
        // The ImageView may only be changed on the main thread, so the result is posted through
        // this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(address).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode; the view then keeps
                    // what it showed.
                    if (bitmap == null) {
                        return;
                    }
                    // Scaling happens only when both sizes are positive; with 0, as loadImage
                    // passes, the original size is kept.
                    final Bitmap shown = width > 0 && height > 0
                            ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageBitmap(shown);
                        }
                    });
                } catch (Exception e) {
                    // Network and decoding errors are only logged; the view is left untouched.
                    LogUtil.error(TAG, e);
                }
            }
        });
    }
}
