package com.evtaza.connectworld.listener;

/** Marks a screen that registers on EventBus for EventBusMessage events. */
public interface EventBusListener {
}
