package com.faceunity.nama.control;

import android.view.View;

import com.faceunity.nama.base.ControlAdapter;
import com.faceunity.nama.base.ControlViewHolder;
import com.faceunity.nama.data.FilterBeautyData;
import com.faceunity.nama.entity.FaceBeautyFilterBean;
import com.milky.app.R;

/**
 * Items of the filter tab: each shows its image and title; a click selects the filter (in the
 * render kit too) and shows its intensity on the slider, or hides the slider for the original
 * image (index 0).
 */
public class FilterItemCallback implements ControlAdapter.ItemCallback<FaceBeautyFilterBean> {
    private final NewFaceBeautyControlView view;

    public FilterItemCallback(NewFaceBeautyControlView view) {
        this.view = view;
    }

    @Override
    public void onBind(ControlViewHolder holder, FaceBeautyFilterBean item, int position) {
        holder.setImageResource(R.id.iv_control, item.getImageRes());
        holder.setText(R.id.tv_control, item.getDesRes());
        holder.itemView.setSelected(position == ((FilterBeautyData) view.paramStore).currentFilterIndex);
    }

    @Override
    public void onItemClick(FaceBeautyFilterBean item, int position) {
        // As on opening the tab: a saved STAND intensity wins over the filter's own.
        String stand = view.preferenceCache.getValues("STAND");
        double intensity = stand.equals("null") ? item.getIntensity() : Double.parseDouble(stand);
        ((FilterBeautyData) view.paramStore).setFilter(position, item, intensity);
        view.filterAdapter.notifyDataSetChanged();
        if (position == NewFaceBeautyControlView.DEFAULT_INDEX) {
            view.seekBar.setVisibility(View.GONE);
            view.bgView.setVisibility(View.INVISIBLE);
            return;
        }
        view.updateSeekBar(intensity, 0, 1.0);
        view.bgView.setVisibility(View.VISIBLE);
    }
}
