/*
 * Per-tick body of the ongoing call timer, which updates the call clock, the spent amount, the
 * balance and the end warning, and ends the call when a limit is reached. Each run adds one to the
 * activity's duration, and all limits treat one tick as one second by comparing duration * 1000
 * with millisecond values. Free calls are cut at CALL_FREE_TIMER. Paid calls subtract callRate
 * from the balance on each tick, tick a reward countdown down to REWARD_TIMER, and hand off to
 * HangUpOnLowCoin once the balance can no longer cover a tick. The state is shared with the
 * activity through owner.outer.
 */
package com.evtaza.connectworld.zego.view.activity;

import android.animation.AnimatorSet;
import android.os.Build;
import android.view.View;

import com.milky.app.R;
import com.evtaza.connectworld.AppConstants;

public final class CallTimerTick implements Runnable {
    public final ZegoOnGoingActivity.CallTimerTask owner;

    @Override
    public final void run() {
        ZegoOnGoingActivity activity = owner.outer;
        // The increment comes first, so every check below sees the count that includes this tick.
        activity.duration++;
        // The spent total is recomputed as rate times ticks, not accumulated. For example, a
        // callRate of "5" at duration 12 gives "60". Integer.parseInt throws NumberFormatException
        // if callRate is not an integer string.
        activity.diamondSpent = String.valueOf(Integer.parseInt(activity.callRate) * owner.outer.duration);
        // The shown clock comes from wall time since startTime rather than from duration, so a
        // late tick does not shift the display.
        long elapsedSeconds = (System.currentTimeMillis() - owner.outer.startTime) / 1000;
        long seconds = elapsedSeconds % 60;
        long totalMinutes = elapsedSeconds / 60;
        long minutes = totalMinutes % 60;
        long hours = totalMinutes / 60;
        // For example, 3725 elapsed seconds gives hours 1, minutes 2 and seconds 5, shown as
        // "01:02:05". Under an hour only mm:ss is shown.
        if (hours > 0) {
            owner.outer.binding.callTimerText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            owner.outer.binding.callTimerText.setText(String.format("%02d:%02d", minutes, seconds));
        }
        // Free calls are limited by CALL_FREE_TIMER; paid calls are charged callRate on every tick
        if (owner.outer.callService.equals("free")) {
            // Only the non-host side of a free call sees the card balance and the countdown
            // warning.
            if (!owner.outer.isHost) {
                owner.outer.binding.balanceText.setText("" + owner.outer.totalCard);
                owner.outer.binding.balanceIcon.setImageResource(R.drawable.ic_profile_card);
                if (activity.duration >= 30) {
                    activity.binding.callEndWarningLayout.setVisibility(View.VISIBLE);
                    // From tick 30 the warning counts down from 60. For example, at duration 42 it
                    // shows the text followed by " 18s".
                    int remaining = 60 - activity.duration;
                    activity.binding.callEndWarningText.setText(new StringBuilder().append(owner.outer.getString(R.string.video_call_end_text)).append(" ").append(remaining).append("s").toString());
                    // Context.getColor(int) exists only from API 23 (M), so on older devices the
                    // text turns red without the color change.
                    if (activity.duration >= 50 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.binding.callEndWarningText.setTextColor(owner.outer.getColor(R.color.red));
                    }
                }
            }
            // This check sits outside the host test, so both sides hang up a free call at the
            // limit.
            if (activity.duration * 1000L >= activity.CALL_FREE_TIMER) {
                activity.hangupCall();
            }
        } else {
            // Once HangUpOnLowCoin sets isDiamondEmpty, deduction and the reward countdown stop
            // for the rest of the call.
            if (!owner.outer.isDiamondEmpty) {
                int duration = activity.duration;
                long rewardTimer = activity.REWARD_TIMER;
                // For example, with REWARD_TIMER 180000 at duration 45, remainingMillis is 135000,
                // the title reads "02:15" and the progress is 135000 / 3000 = 45.
                if (duration * 1000L <= rewardTimer) {
                    long remainingMillis = rewardTimer - duration * 1000;
                    long remainingSeconds = remainingMillis / 1000;
                    long remainingSecs = remainingSeconds % 60;
                    long remainingMins = remainingSeconds / 60 % 60;
                    activity.liveBottomButtonLayout.rewardProgressView.setCenterTitle(String.format("%02d:%02d", remainingMins, remainingSecs));
                    owner.outer.liveBottomButtonLayout.rewardProgressView.setProgressValue((int) (remainingMillis / 3000));
                    owner.outer.rewardPendingTimeTxt.setText("Please wait : " + String.format("%02d:%02d", remainingMins, remainingSecs));
                    // Exact equality makes the bonus request, isReward and the animation cancel
                    // happen only on the single tick where duration * 1000 equals REWARD_TIMER.
                    if (activity.duration * 1000 == activity.REWARD_TIMER) {
                        activity.commonViewModel.getRewardBonus(activity.prefsHelper.getString("user_id"), owner.outer.prefsHelper.getString("user_type"), owner.outer.prefsHelper.getString("bonus_diamond"));
                        activity.isReward = true;
                        activity.liveBottomButtonLayout.rewardProgressView.setCenterTitle("");
                        AnimatorSet set = owner.outer.liveBottomButtonLayout.rewardProgressView.animatorSet;
                        if (set != null) {
                            set.cancel();
                        }
                    }
                }
                if (!owner.outer.isHost) {
                    // The non-host balance is read from and written back to the "diamond"
                    // preference on every tick, so the stored value drops by callRate each second.
                    activity.totalDiamond = Integer.parseInt(activity.prefsHelper.getString("diamond")) - Integer.parseInt(owner.outer.callRate);
                    activity.prefsHelper.putString("diamond", String.valueOf(activity.totalDiamond));
                    owner.outer.binding.balanceText.setText(owner.outer.prefsHelper.getStringOrDefault("diamond", "0"));
                    // The warning shows when at most 30 ticks of balance remain and turns red at
                    // 10. For example, with rate 5 and a balance of 120 it shows "24s" in the
                    // default color.
                    if (owner.outer.totalDiamond <= Integer.parseInt(owner.outer.callRate) * 30) {
                        owner.outer.binding.callEndWarningLayout.setVisibility(View.VISIBLE);
                        owner.outer.binding.callEndWarningText.setText(owner.outer.getString(R.string.video_call_end_text) + " " + (owner.outer.totalDiamond / Integer.parseInt(owner.outer.callRate)) + "s");
                        if (owner.outer.totalDiamond <= Integer.parseInt(owner.outer.callRate) * 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            owner.outer.binding.callEndWarningText.setTextColor(owner.outer.getColor(R.color.red));
                        }
                    }
                } else {
                    // The host side subtracts only from the in-memory totalDiamond and does not
                    // write it to preferences.
                    activity.totalDiamond = activity.totalDiamond - Integer.parseInt(owner.outer.callRate);
                    owner.outer.binding.balanceText.setText("" + owner.outer.totalDiamond);
                    if (owner.outer.totalDiamond <= Integer.parseInt(owner.outer.callRate) * 30) {
                        owner.outer.binding.callEndWarningLayout.setVisibility(View.VISIBLE);
                        owner.outer.binding.callEndWarningText.setText(owner.outer.getString(R.string.video_call_end_text) + " " + (owner.outer.totalDiamond / Integer.parseInt(owner.outer.callRate)) + "s");
                        if (owner.outer.totalDiamond <= Integer.parseInt(owner.outer.callRate) * 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            owner.outer.binding.callEndWarningText.setTextColor(owner.outer.getColor(R.color.red));
                        }
                    }
                }
                // The call ends when the balance cannot pay for one more tick. For example, with
                // rate 5 and a balance of 4 the hangup is posted.
                if (owner.outer.totalDiamond < Integer.parseInt(owner.outer.callRate)) {
                    owner.outer.runOnUiThread(new HangUpOnLowCoin(owner));
                }
            }
            // This runs even while isDiamondEmpty is set, and it ends the call by a different path
            // once lowCoinCutTimer is reached.
            if (activity.duration * 1000L >= activity.lowCoinCutTimer && activity.isDiamondEmpty) {
                // A non-host call runs the full hang-up process. A host call only flags
                // isHostCallEnd and stops the timer.
                if (!AppConstants.isHostCall) {
                    if (owner.outer.isDiamondEmpty) {
                        owner.outer.hangUpCallProcess(true);
                    }
                } else {
                    owner.outer.isHostCallEnd = true;
                    owner.outer.stopTimer();
                }
            }
        }
    }

    public CallTimerTick(ZegoOnGoingActivity.CallTimerTask owner) {
        this.owner = owner;
    }
}
