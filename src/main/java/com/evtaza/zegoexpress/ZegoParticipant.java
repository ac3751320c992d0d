package com.evtaza.zegoexpress;

/** A user ExpressManager knows of: the signed-in user or one seen in a room it joined or plays. */
public class ZegoParticipant {
    public final String userID;
    public String name;
    /** The room the user was seen in (for a host, the room named by its own user ID). */
    public String roomID;
    /** The stream the user publishes, or null while none is known. */
    public String streamID;
    public boolean isMicOn = true;
    public boolean isCameraOn = true;

    public ZegoParticipant(String userID, String name, String roomID, String streamID) {
        this.userID = userID;
        this.name = name;
        this.roomID = roomID;
        this.streamID = streamID;
    }
}
