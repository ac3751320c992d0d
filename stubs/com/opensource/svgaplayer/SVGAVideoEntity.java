// Stand-in for the SVGA player (com.opensource.svgaplayer), which is not served here: nothing is
// drawn; a loaded item "plays" for its duration on the main looper, then the callback hears onFinished.
package com.opensource.svgaplayer;

/** What a parsed file held: where it came from, its size in bytes, and its frames. */
public class SVGAVideoEntity {
    /** Every stand-in item lasts 1 s: 20 frames at 20 fps. */
    public static final int DEFAULT_FRAMES = 20;
    public static final int DEFAULT_FPS = 20;

    private final String source;
    private final int byteCount;
    private final int frames;
    private final int fps;

    public SVGAVideoEntity(String source, int byteCount) {
        this(source, byteCount, DEFAULT_FRAMES, DEFAULT_FPS);
    }

    public SVGAVideoEntity(String source, int byteCount, int frames, int fps) {
        this.source = source;
        this.byteCount = byteCount;
        this.frames = frames;
        this.fps = fps;
    }

    /** The asset name or the URL it was decoded from. */
    public String getSource() { return source; }

    public int getByteCount() { return byteCount; }

    public int getFrames() { return frames; }

    public int getFPS() { return fps; }

    public long getDurationMillis() { return fps <= 0 ? 0 : frames * 1000L / fps; }
}
