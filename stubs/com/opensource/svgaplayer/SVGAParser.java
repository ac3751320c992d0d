// Stand-in for the SVGA player (com.opensource.svgaplayer), which is not served here: nothing is
// drawn; a loaded item "plays" for its duration on the main looper, then the callback hears onFinished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * decodeFromAssets reads the asset's bytes (onError if it is missing or empty); decodeFromURL
 * fetches nothing and completes with an item named by the URL. Results come on the main looper.
 */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        int count = 0;
        try (InputStream in = context.getAssets().open(name)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) count += n;
        } catch (IOException | RuntimeException e) {
            count = 0;
        }
        SVGAVideoEntity item = count > 0 ? new SVGAVideoEntity(name, count) : null;
        deliver(callback, item);
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        deliver(callback, url == null ? null : new SVGAVideoEntity(url.toString(), 0));
    }

    private static void deliver(ParseCompletion callback, SVGAVideoEntity item) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (item != null) callback.onComplete(item);
            else callback.onError();
        });
    }
}
