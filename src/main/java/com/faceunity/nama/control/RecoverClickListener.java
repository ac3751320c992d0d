package com.faceunity.nama.control;

import android.view.View;

import com.milky.app.R;

/**
 * The recover button: sets every item of the shown beauty tab back to its default value.
 */
public class RecoverClickListener implements View.OnClickListener {
    private final NewFaceBeautyControlView view;

    public RecoverClickListener(NewFaceBeautyControlView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int checkedId = view.radioGroup.getCheckedId();
        if (checkedId == R.id.beauty_radio_skin_beauty) {
            view.resetBeautyValues(view.skinBeans, view.skinBeautyIndex);
        } else if (checkedId == R.id.beauty_radio_face_shape) {
            view.resetBeautyValues(view.faceShapeBeans, view.faceShapeIndex);
        }
    }
}
