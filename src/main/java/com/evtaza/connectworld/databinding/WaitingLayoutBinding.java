/*
 * Wraps the waiting overlay view itself as root, with no child lookups. bind must be given that
 * ConstraintLayout, as the constructor's cast requires.
 */
package com.evtaza.connectworld.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/** The waiting overlay of activity_zego__host_live (R.id.waiting_layout); root is the overlay. */
public final class WaitingLayoutBinding {
  @NonNull
  public final ConstraintLayout root;

  private WaitingLayoutBinding(@NonNull View rootView) {
    root = (ConstraintLayout) rootView;
  }

  @NonNull
  public static WaitingLayoutBinding bind(@NonNull View rootView) {
    return new WaitingLayoutBinding(rootView);
  }
}
