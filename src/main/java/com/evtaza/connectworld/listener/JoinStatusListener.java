package com.evtaza.connectworld.listener;

/** The outcome of joining a room; loginType says why it was joined ("PK", or a call). */
public interface JoinStatusListener {
    void onJoinSuccess(String loginType);

    void onJoinFailed();
}
