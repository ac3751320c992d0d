/*
 * Queues wins and runs them through parentLayout one at a time. showing stays true while a banner
 * is up, and each banner's end callback pulls the next win.
 */
package com.evtaza.connectworld.gift.ui;

import com.evtaza.connectworld.gift.model.GlobalWinGiftEntity;

import java.util.ArrayDeque;

/** Shows the wins given to addWinNotify in parentLayout one after another, in arrival order. */
public class GlobalWinNotifyManager {
    public GlobalWinLayout parentLayout;

    private final ArrayDeque<GlobalWinGiftEntity> queue = new ArrayDeque<>();
    private boolean showing;

    public void addWinNotify(GlobalWinGiftEntity win) {
        queue.add(win);
        if (!showing) {
            showNext();
        }
    }

    private void showNext() {
        // With no parentLayout set, nothing is dequeued and showing resets, so queued wins wait
        // for the next addWinNotify.
        GlobalWinGiftEntity win = parentLayout == null ? null : queue.poll();
        showing = win != null;
        if (showing) {
            win.isGo = true;
            parentLayout.show(win, this::showNext);
        }
    }
}
