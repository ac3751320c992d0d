/*
 * Binds to an audience list view that is already inflated. The constructor looks up the root
 * container, header, count text, RecyclerView and empty text through BindingViews.require, so bind
 * throws at once if any id is missing. The class neither inflates nor keeps rootView.
 */
package com.evtaza.connectworld.databinding;

import static com.evtaza.connectworld.databinding.BindingViews.require;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.milky.app.R;

/** Typed references to the views of audience_list. */
public final class AudienceListBinding {
  @NonNull
  public final ConstraintLayout clAudienceList;

  @NonNull
  public final ConstraintLayout audienceHeaderLayout;

  @NonNull
  public final AppCompatTextView audienceCountText;

  @NonNull
  public final RecyclerView audienceRecycler;

  @NonNull
  public final AppCompatTextView emptyView;

  private AudienceListBinding(@NonNull View rootView) {
    // findViewById also checks the view it is called on, so rootView may be this container itself
    // or one of its parents.
    clAudienceList = require(rootView, R.id.clAudienceList);
    audienceHeaderLayout = require(rootView, R.id.audienceHeaderLayout);
    audienceCountText = require(rootView, R.id.audienceCountText);
    audienceRecycler = require(rootView, R.id.audienceRecycler);
    emptyView = require(rootView, R.id.emptyView);
  }

  @NonNull
  public static AudienceListBinding bind(@NonNull View rootView) {
    return new AudienceListBinding(rootView);
  }
}
