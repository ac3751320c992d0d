// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.callback;

/** Answer to ZegoExpressEngine.setRoomExtraInfo: 0 on success, delivered on the main looper. */
public interface IZegoRoomSetRoomExtraInfoCallback {
    void onRoomSetRoomExtraInfoResult(int errorCode);
}
