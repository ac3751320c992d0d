/*
 * Holds final, typed references to the views of the PK battle layout, all found once under one
 * root view. bind is the only way in: it passes the root to the private constructor, which fetches
 * each view by id through require and wraps the two included status areas in their own
 * PkStatusLayoutBinding. Nothing is inflated or cached here, so the caller owns the root view and
 * its lifetime. A binding belongs to the root it was made from.
 */
package com.evtaza.connectworld.databinding;

import static com.evtaza.connectworld.databinding.BindingViews.require;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.connectworld.live.PkAvatarView;
import com.evtaza.connectworld.live.PkProgressView;
import com.milky.app.R;
import com.opensource.svgaplayer.SVGAImageView;

/** Typed references to the views of live_pk, the PK battle. */
public final class LivePkBinding {
  /**
   * Most views below come in pairs, one per side (my/opponent, left/right), and each field of a
   * pair is filled from its own id.
   */
  @NonNull public final FrameLayout pkStartLayout;
  @NonNull public final ConstraintLayout pkContainer;
  @NonNull public final AppCompatTextView pkTimeText;
  @NonNull public final AppCompatImageView pkCountdownSquare;
  @NonNull public final AppCompatImageView pkCountdownLine;
  /** R.id.pkCloseConstraint: ends the PK. */
  @NonNull public final LinearLayout pkCloseButton;
  @NonNull public final FrameLayout leftHostProfileView;
  /** R.id.mVideoRightLayout: opens the opponent's profile. */
  @NonNull public final FrameLayout rightHostProfileView;
  @NonNull public final TextureView hostStreamView;
  @NonNull public final TextureView opponentStreamView;
  @NonNull public final AppCompatImageView myProfileImage;
  @NonNull public final AppCompatImageView opponentProfileImage;
  /**
   * Both status areas include the same pk_status_layout, so their texts share one id. Each binding
   * looks its statusText up inside its own container, which keeps the two texts apart.
   */
  @NonNull public final PkStatusLayoutBinding myStatusLayout;
  @NonNull public final PkStatusLayoutBinding opponentStatusLayout;
  @NonNull public final AppCompatTextView myNameText;
  @NonNull public final AppCompatTextView opponentNameText;
  @NonNull public final PkAvatarView myAvatarView;
  @NonNull public final PkAvatarView opponentAvatarView;
  @NonNull public final SVGAImageView pkStartSvga;
  @NonNull public final SVGAImageView pkResultSvga;
  @NonNull public final SVGAImageView countdownMotionView;
  @NonNull public final ConstraintLayout restLayout;
  @NonNull public final ConstraintLayout pkFaceLayout;
  @NonNull public final AppCompatImageView faceDetectionImage;
  @NonNull public final AppCompatTextView pkFaceText;
  @NonNull public final FrameLayout leftProgressLayout;
  @NonNull public final FrameLayout rightProgressLayout;
  @NonNull public final PkProgressView pkLeftView;
  @NonNull public final PkProgressView pkRightView;
  @NonNull public final SVGAImageView leftCoinSvga;
  @NonNull public final SVGAImageView rightCoinSvga;
  @NonNull public final AppCompatTextView leftCoinText;
  @NonNull public final AppCompatTextView rightCoinText;
  @NonNull public final AppCompatTextView textLeftName;
  @NonNull public final AppCompatTextView textRightName;
  /**
   * The two co-host lists; this binding sets no adapter or layout manager on them.
   */
  @NonNull public final RecyclerView leftHostCoHostRecycler;
  @NonNull public final RecyclerView rightHostCoHostRecycler;
  /** R.id.btn_onMore: invites the same opponent to one more round. */
  @NonNull public final AppCompatTextView oneMoreButton;

  /**
   * Assigns every final field exactly once, in declaration order, so the binding never changes
   * after construction.
   */
  private LivePkBinding(@NonNull View rootView) {
    pkStartLayout = require(rootView, R.id.pkStartLayout);
    pkContainer = require(rootView, R.id.pkContainer);
    pkTimeText = require(rootView, R.id.pkTimeText);
    pkCountdownSquare = require(rootView, R.id.pkCountdownSquare);
    pkCountdownLine = require(rootView, R.id.pkCountdownLine);
    // The field name and its id differ here, as they do for rightHostProfileView and
    // oneMoreButton, so searching the layout for the field name will not find this view.
    pkCloseButton = require(rootView, R.id.pkCloseConstraint);
    leftHostProfileView = require(rootView, R.id.leftHostProfileView);
    rightHostProfileView = require(rootView, R.id.mVideoRightLayout);
    hostStreamView = require(rootView, R.id.hostStreamView);
    opponentStreamView = require(rootView, R.id.opponentStreamView);
    myProfileImage = require(rootView, R.id.myProfileImage);
    opponentProfileImage = require(rootView, R.id.opponentProfileImage);
    // PkStatusLayoutBinding.bind casts the view found here to FrameLayout, so the layout element
    // with this id must be one.
    myStatusLayout = PkStatusLayoutBinding.bind(require(rootView, R.id.myStatusLayout));
    opponentStatusLayout = PkStatusLayoutBinding.bind(require(rootView, R.id.opponentStatusLayout));
    myNameText = require(rootView, R.id.myNameText);
    opponentNameText = require(rootView, R.id.opponentNameText);
    myAvatarView = require(rootView, R.id.myAvatarView);
    opponentAvatarView = require(rootView, R.id.opponentAvatarView);
    pkStartSvga = require(rootView, R.id.pkStartSvga);
    pkResultSvga = require(rootView, R.id.pkResultSvga);
    countdownMotionView = require(rootView, R.id.countdownMotionView);
    restLayout = require(rootView, R.id.restLayout);
    pkFaceLayout = require(rootView, R.id.pkFaceLayout);
    faceDetectionImage = require(rootView, R.id.faceDetectionImage);
    pkFaceText = require(rootView, R.id.pkFaceText);
    leftProgressLayout = require(rootView, R.id.leftProgressLayout);
    rightProgressLayout = require(rootView, R.id.rightProgressLayout);
    pkLeftView = require(rootView, R.id.pkLeftView);
    pkRightView = require(rootView, R.id.pkRightView);
    leftCoinSvga = require(rootView, R.id.leftCoinSvga);
    rightCoinSvga = require(rootView, R.id.rightCoinSvga);
    leftCoinText = require(rootView, R.id.leftCoinText);
    rightCoinText = require(rootView, R.id.rightCoinText);
    textLeftName = require(rootView, R.id.textLeftName);
    textRightName = require(rootView, R.id.textRightName);
    leftHostCoHostRecycler = require(rootView, R.id.leftHostCoHostRecycler);
    rightHostCoHostRecycler = require(rootView, R.id.rightHostCoHostRecycler);
    oneMoreButton = require(rootView, R.id.btn_onMore);
  }

  /**
   * Makes a fresh binding on each call with nothing cached, so binding the same root twice gives
   * two objects over the same views.
   */
  @NonNull
  public static LivePkBinding bind(@NonNull View rootView) {
    return new LivePkBinding(rootView);
  }
}
