package com.evtaza.connectworld.zego.view.listener;

import com.evtaza.connectworld.listener.JoinStatusListener;

/** What joinZegoCloud and getAttenAPI report to. */
public interface ZegoListener extends JoinStatusListener {
}
