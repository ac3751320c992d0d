package com.evtaza.connectworld.zego.view.activity;

/**
 * Runnable that sets the PK time text to the fixed string "Next Round", overwriting any countdown
 * shown there.
 */
public final class ShowNextRoundText implements Runnable {
    public final ZegoHostLiveActivity.PkCountDownTimer owner;

    @Override
    public final void run() {
        owner.outer.binding.livePkLayout.pkTimeText.setText("Next Round");
    }

    public ShowNextRoundText(ZegoHostLiveActivity.PkCountDownTimer owner) {
        this.owner = owner;
    }
}
