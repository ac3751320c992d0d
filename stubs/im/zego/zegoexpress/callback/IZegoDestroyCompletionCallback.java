// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.callback;

public interface IZegoDestroyCompletionCallback {
    void onDestroyCompletion();
}
