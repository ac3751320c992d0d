package com.evtaza.connectworld.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Lookups for the bindings of included layouts: a view that is not there is an error. */
final class BindingViews {
  private BindingViews() {
  }

  /** The view with this id under root, cast at the caller's assignment. */
  @NonNull
  static <T extends View> T require(@NonNull View root, int id) {
    T view = root.findViewById(id);
    if (view == null) {
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
