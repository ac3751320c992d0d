/*
 * Holds typed references to the views of the call screen layout. inflate creates the layout with
 * no parent, looks up each listed view through find and hands them to the private constructor, so
 * a binding exists only when all of them are present. getRoot returns the FrameLayout for the
 * caller to attach. The fields are final and set once, and the class adds no behaviour of its own.
 */
package com.evtaza.connectworld.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.evtaza.connectworld.live.LiveBottomButtonLayout;
import com.milky.app.R;

/** Typed references to the views of activity_zego_on_going, the 1-to-1 call screen. */
public final class ActivityZegoOnGoingBinding {
  @NonNull
  private final FrameLayout rootView;

  /** The other party's stream. */
  @NonNull
  public final TextureView remoteVideoView;

  /** This side's camera. */
  @NonNull
  public final TextureView localVideoView;

  @NonNull
  public final AppCompatTextView callTimerText;

  @NonNull
  public final AppCompatImageView balanceIcon;

  @NonNull
  public final AppCompatTextView balanceText;

  @NonNull
  public final LinearLayout callEndWarningLayout;

  @NonNull
  public final AppCompatTextView callEndWarningText;

  @NonNull
  public final AppCompatTextView rewardPendingTimeTxt;

  @NonNull
  public final LiveBottomButtonLayout liveBottomButtonLayout;

  @NonNull
  public final AppCompatTextView hangUpButton;

  private ActivityZegoOnGoingBinding(@NonNull FrameLayout rootView, @NonNull TextureView remoteVideoView,
      @NonNull TextureView localVideoView, @NonNull AppCompatTextView callTimerText,
      @NonNull AppCompatImageView balanceIcon, @NonNull AppCompatTextView balanceText,
      @NonNull LinearLayout callEndWarningLayout, @NonNull AppCompatTextView callEndWarningText,
      @NonNull AppCompatTextView rewardPendingTimeTxt, @NonNull LiveBottomButtonLayout liveBottomButtonLayout,
      @NonNull AppCompatTextView hangUpButton) {
    this.rootView = rootView;
    this.remoteVideoView = remoteVideoView;
    this.localVideoView = localVideoView;
    this.callTimerText = callTimerText;
    this.balanceIcon = balanceIcon;
    this.balanceText = balanceText;
    this.callEndWarningLayout = callEndWarningLayout;
    this.callEndWarningText = callEndWarningText;
    this.rewardPendingTimeTxt = rewardPendingTimeTxt;
    this.liveBottomButtonLayout = liveBottomButtonLayout;
    this.hangUpButton = hangUpButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZegoOnGoingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false leaves the view unattached, so its root layout params
    // are not resolved against any container until the caller attaches it.
    View root = inflater.inflate(R.layout.activity_zego_on_going, null, false);
    // The cast assumes the layout's root is a FrameLayout; any other root type fails here with a
    // ClassCastException.
    return new ActivityZegoOnGoingBinding((FrameLayout) root, find(root, R.id.remote_video_view),
        find(root, R.id.local_video_view), find(root, R.id.call_timer_text), find(root, R.id.balance_icon),
        find(root, R.id.balance_text), find(root, R.id.call_end_warning_layout),
        find(root, R.id.call_end_warning_text), find(root, R.id.reward_pending_time_txt),
        find(root, R.id.live_bottom_button_layout), find(root, R.id.hang_up_button));
  }

  /** The view with id under root; a layout without it is a programming error. */
  private static <T extends View> T find(View root, int id) {
    // T is inferred from the constructor parameter each call fills, so a view of the wrong class
    // fails with a ClassCastException at the call rather than in this method.
    T view = root.findViewById(id);
    if (view == null) {
      // The message names the missing id by its resource name, so the absent view can be found in
      // the layout.
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return view;
  }
}
