// Stand-in for the SVGA player (com.opensource.svgaplayer), which is not served here: nothing is
// drawn; a loaded item "plays" for its duration on the main looper, then the callback hears onFinished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the item given to setVideoItem (getVideoItem). startAnimation "plays" it: each
 * loop lasts the item's duration; between loops onRepeat, at the end onStep(last frame, 1.0) and
 * onFinished. loops &lt;= 0 plays once here (the stand-in never plays forever). Without an item,
 * startAnimation does nothing. stopAnimation cancels without onFinished.
 */
public class SVGAImageView extends ImageView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private int loops;
    private boolean animating;
    private Runnable pending;

    public SVGAImageView(Context context) { super(context); }

    public SVGAImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public SVGACallback getCallback() { return callback; }

    public void setCallback(SVGACallback callback) { this.callback = callback; }

    public int getLoops() { return loops; }

    public void setLoops(int loops) { this.loops = loops; }

    public boolean isAnimating() { return animating; }

    /** Stand-in only: the item shown, or null. */
    public SVGAVideoEntity getVideoItem() { return videoItem; }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        cancelPending();
        animating = false;
        this.videoItem = videoItem;
    }

    public void startAnimation() {
        if (videoItem == null) return;
        cancelPending();
        animating = true;
        playLoop(Math.max(1, loops));
    }

    private void playLoop(int remaining) {
        SVGAVideoEntity item = videoItem;
        pending = () -> {
            pending = null;
            SVGACallback cb = callback;
            if (remaining > 1) {
                if (cb != null) cb.onRepeat();
                playLoop(remaining - 1);
                return;
            }
            animating = false;
            if (cb != null) {
                cb.onStep(Math.max(0, item.getFrames() - 1), 1.0);
                cb.onFinished();
            }
        };
        main.postDelayed(pending, item.getDurationMillis());
    }

    public void stopAnimation() { stopAnimation(true); }

    /** clear: the stand-in draws nothing either way; the item is kept. */
    public void stopAnimation(boolean clear) {
        cancelPending();
        animating = false;
    }

    private void cancelPending() {
        if (pending != null) main.removeCallbacks(pending);
        pending = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(false);
    }
}
