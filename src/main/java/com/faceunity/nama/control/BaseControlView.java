package com.faceunity.nama.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the control panels: a frame holding the panel's layout, and whether its bottom part is
 * shown, with the animator that shows or hides it.
 */
public class BaseControlView extends FrameLayout {
    protected Context mContext;
    protected boolean isBottomShow;
    protected ValueAnimator bottomLayoutAnimator;

    public BaseControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /** Lays the items out in one horizontal row. */
    protected void initHorizontalRecycleView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
    }
}
