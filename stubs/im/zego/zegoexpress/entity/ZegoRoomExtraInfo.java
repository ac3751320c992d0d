// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.entity;

public class ZegoRoomExtraInfo {
    public String key;
    public String value;
    public ZegoUser updateUser;
    public long updateTime;

    public ZegoRoomExtraInfo() {}

    public ZegoRoomExtraInfo(String key, String value, ZegoUser updateUser, long updateTime) {
        this.key = key;
        this.value = value;
        this.updateUser = updateUser;
        this.updateTime = updateTime;
    }
}
