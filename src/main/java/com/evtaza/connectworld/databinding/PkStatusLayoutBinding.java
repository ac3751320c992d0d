/*
 * Wraps one pk_status_layout root. The root itself becomes container and statusText is found
 * beneath it, so each included copy gets its own binding.
 */
package com.evtaza.connectworld.databinding;

import static com.evtaza.connectworld.databinding.BindingViews.require;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.milky.app.R;

/** Typed references to the views of pk_status_layout; container is its root. */
public final class PkStatusLayoutBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatTextView statusText;

  private PkStatusLayoutBinding(@NonNull View rootView) {
    // The root is cast, not looked up, so bind must be given the layout's FrameLayout root or the
    // cast throws.
    container = (FrameLayout) rootView;
    statusText = require(rootView, R.id.statusText);
  }

  @NonNull
  public static PkStatusLayoutBinding bind(@NonNull View rootView) {
    return new PkStatusLayoutBinding(rootView);
  }
}
