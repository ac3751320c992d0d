// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.callback;

import org.json.JSONObject;

public interface IZegoRoomLoginCallback {
    void onRoomLoginResult(int errorCode, JSONObject extendedData);
}
