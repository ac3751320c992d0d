// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here. See ZegoExpressEngine.
package im.zego.zegoexpress.constants;

public enum ZegoScenario {
    GENERAL(0), COMMUNICATION(1), LIVE(2), DEFAULT(3), BROADCAST(8);

    private final int value;

    ZegoScenario(int value) { this.value = value; }

    public int value() { return value; }
}
