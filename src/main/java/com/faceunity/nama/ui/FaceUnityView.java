package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.faceunity.nama.control.NewFaceBeautyControlView;
import com.faceunity.nama.data.FaceBeautyData;
import com.faceunity.nama.seekbar.DiscreteSeekBar;

/**
 * The beauty panel as the live screen places it: it holds a NewFaceBeautyControlView, and bindData(FaceBeautyData)
 * binds the beauty data to it.
 */
public class FaceUnityView extends FrameLayout {

    /** The panel and its slider. */
    public static final class ControlBinding {
        public final NewFaceBeautyControlView beautyPanel;
        public final DiscreteSeekBar beautySeekBar;

        ControlBinding(NewFaceBeautyControlView beautyPanel) {
            this.beautyPanel = beautyPanel;
            this.beautySeekBar = beautyPanel.seekBar;
        }
    }

    public final ControlBinding controlBinding;

    public FaceUnityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NewFaceBeautyControlView panel = new NewFaceBeautyControlView(context, null);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controlBinding = new ControlBinding(panel);
    }

    /** Gives the panel its lists, parameter store and ranges, and shows the tab checked at start. */
    public void bindData(FaceBeautyData data) {
        NewFaceBeautyControlView panel = controlBinding.beautyPanel;
        panel.skinBeans = data.skinBeans;
        panel.faceShapeBeans = data.faceShapeBeans;
        panel.filterBeans = data.filterBeans;
        panel.paramStore = data.paramStore;
        panel.modelAttributes = data.modelAttributes;
        panel.filterAdapter.setData(data.filterBeans);
        panel.onGroupChecked(panel.radioGroup, panel.radioGroup.getCheckedId());
    }
}
