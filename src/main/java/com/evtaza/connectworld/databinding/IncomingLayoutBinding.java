package com.evtaza.connectworld.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Typed references to the views of incoming_layout. ActivityHostLiveBinding.inflate looks the
 * views up itself and passes them in id order; the include's root comes first and again as
 * incomingLayout. Only the views the screens use are kept.
 */
public final class IncomingLayoutBinding {
  @NonNull
  public final ConstraintLayout headConstraint;

  @NonNull
  public final AppCompatTextView liveCallCountTxt;

  @NonNull
  public final ConstraintLayout liveCallListConstraint;

  @NonNull
  public final AppCompatImageView liveIncomingCloseBtn;

  @NonNull
  public final RecyclerView liveIncomingRecyclerView;

  @NonNull
  public final ConstraintLayout liveShowTxtConstraint;

  IncomingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout headConstraint, @NonNull ConstraintLayout incomingLayout,
      @NonNull AppCompatTextView liveCallCountTxt,
      @NonNull ConstraintLayout liveCallListConstraint,
      @NonNull AppCompatTextView liveCallTitleTxt,
      @NonNull AppCompatImageView liveIncomingCloseBtn,
      @NonNull RecyclerView liveIncomingRecyclerView,
      @NonNull ConstraintLayout liveShowTxtConstraint) {
    this.headConstraint = headConstraint;
    this.liveCallCountTxt = liveCallCountTxt;
    this.liveCallListConstraint = liveCallListConstraint;
    this.liveIncomingCloseBtn = liveIncomingCloseBtn;
    this.liveIncomingRecyclerView = liveIncomingRecyclerView;
    this.liveShowTxtConstraint = liveShowTxtConstraint;
  }
}
