// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.constants;

public enum ZegoRemoteDeviceState {
    OPEN(0), DISABLE(9), MUTE(10);

    private final int value;

    ZegoRemoteDeviceState(int value) { this.value = value; }

    public int value() { return value; }
}
