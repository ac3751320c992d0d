// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.entity;

import android.view.View;
import im.zego.zegoexpress.constants.ZegoViewMode;

/** Where a preview or a played stream would be drawn; the stand-in only keeps it. */
public class ZegoCanvas {
    public View view;
    public ZegoViewMode viewMode = ZegoViewMode.ASPECT_FILL;
    public int backgroundColor;

    public ZegoCanvas(View view) { this.view = view; }
}
