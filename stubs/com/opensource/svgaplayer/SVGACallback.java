// Stand-in for the SVGA player (com.opensource.svgaplayer), which is not served here: nothing is
// drawn; a loaded item "plays" for its duration on the main looper, then the callback hears onFinished.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
