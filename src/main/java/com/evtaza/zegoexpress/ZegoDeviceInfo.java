package com.evtaza.zegoexpress;

/** A remote user's microphone and camera state after one of them changed (onRoomUserDeviceUpdate). */
public class ZegoDeviceInfo {
    public final boolean isMicOn;
    public final boolean isCameraOn;

    public ZegoDeviceInfo(boolean isMicOn, boolean isCameraOn) {
        this.isMicOn = isMicOn;
        this.isCameraOn = isCameraOn;
    }
}
