/*
 * Shows props as a horizontal list of circular image items. The effect layout is inflated, and one
 * ControlAdapter is attached whose item callback, PropItemCallback, is bound to this view. The
 * adapter starts empty, and propParamData is a public field that this class never assigns.
 */
package com.faceunity.nama.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.faceunity.nama.base.ControlAdapter;
import com.faceunity.nama.data.PropParamData;
import com.faceunity.nama.entity.PropBean;
import com.milky.app.R;

import java.util.ArrayList;

/**
 * DESC：道具相关view
 */
public class PropControlView extends BaseControlView {
    public ControlAdapter<PropBean> propAdapter;
    public PropParamData propParamData;

    public RecyclerView recyclerView;

    public PropControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(mContext).inflate(R.layout.layout_effect_control, this);
        recyclerView = findViewById(R.id.recycler_view);
        initHorizontalRecycleView(recyclerView);
        propAdapter = new ControlAdapter<>(new ArrayList<>(), new PropItemCallback(this), R.layout.list_item_control_image_circle);
        recyclerView.setAdapter(propAdapter);
    }
}
