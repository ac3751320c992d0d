package com.faceunity.nama.control;

import com.faceunity.nama.data.FilterBeautyData;
import com.faceunity.nama.entity.FaceBeautyBean;
import com.faceunity.nama.seekbar.DiscreteSeekBar;
import com.milky.app.R;

import java.util.ArrayList;

/**
 * The slider moved by the user: on a beauty tab the selected item takes the new value, on the
 * filter tab the filter intensity does (saved as STAND and handed to the render kit). Moves made
 * by code (updateSeekBar) are ignored.
 */
public class SeekBarProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
    private final NewFaceBeautyControlView view;

    public SeekBarProgressListener(NewFaceBeautyControlView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (!fromUser) return;
        int checkedId = view.radioGroup.getCheckedId();
        if (checkedId == R.id.beauty_radio_skin_beauty) {
            saveValue(seekBar, value, view.skinBeans, view.skinBeautyIndex);
            NewFaceBeautyControlView.updateRecoverEnable(view, view.isSkinBeautyChanged());
        } else if (checkedId == R.id.beauty_radio_face_shape) {
            saveValue(seekBar, value, view.faceShapeBeans, view.faceShapeIndex);
            NewFaceBeautyControlView.updateRecoverEnable(view, view.isFaceShapeChanged());
        } else if (checkedId == R.id.beauty_radio_filter) {
            view.preferenceCache.updateValues("STAND", String.valueOf(value / 100.0));
            FilterBeautyData data = (FilterBeautyData) view.paramStore;
            data.setFilter(data.currentFilterIndex, view.filterBeans.get(data.currentFilterIndex), value / 100.0);
        }
    }

    /**
     * The reverse of updateSeekBar: the slider's 100 steps from its minimum span 0..maxRange, so on
     * the two-sided scale (-50..50) progress -20 with maxRange 1.0 gives 0.3.
     */
    private void saveValue(DiscreteSeekBar seekBar, int value, ArrayList<FaceBeautyBean> beans, int index) {
        FaceBeautyBean bean = beans.get(index);
        double maxRange = view.modelAttributes.get(bean.getKey()).getMaxRange();
        view.saveBeautyValue(bean, (value - seekBar.getMin()) / 100.0 * maxRange, index);
    }
}
