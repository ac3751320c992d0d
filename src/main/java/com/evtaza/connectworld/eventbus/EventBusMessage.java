package com.evtaza.connectworld.eventbus;

/** A push event posted on EventBus; type says what it is ("user_warning", "blocked", …). */
public class EventBusMessage {
    public String type;
    public String title;
    public String message;
    public String subtitle;
}
