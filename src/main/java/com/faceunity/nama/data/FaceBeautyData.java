/*
 * Builds the beauty panel's fixed catalog: three skin beauty items, three face shape items and
 * three filters. Each beauty key's default, stand value and maximum range are kept in
 * modelAttributes under the same key. The parameter store is built last, from modelAttributes, so
 * every listed key starts at its default.
 */
package com.faceunity.nama.data;

import com.faceunity.nama.entity.FaceBeautyBean;
import com.faceunity.nama.entity.FaceBeautyFilterBean;
import com.faceunity.nama.entity.ModelAttributeData;
import com.milky.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The beauty data the live screen binds to its panel (FaceUnityView.bindData): the skin beauty, face shape
 * and filter lists, each parameter's range, and the parameter store with every value at its default.
 */
public class FaceBeautyData {
    public final ArrayList<FaceBeautyBean> skinBeans = new ArrayList<>();
    public final ArrayList<FaceBeautyBean> faceShapeBeans = new ArrayList<>();
    public final ArrayList<FaceBeautyFilterBean> filterBeans = new ArrayList<>();
    public final HashMap<String, ModelAttributeData> modelAttributes = new HashMap<>();
    public final FilterBeautyData paramStore;

    /** filterIndex is the filter selected at start; 0 is the original image, no filter. */
    public FaceBeautyData(int filterIndex) {
        // Each addItem call adds a row and its range together. A key in a list without an entry in
        // modelAttributes would make a click on that item fail when the panel reads its range.
        addItem(skinBeans, "skin_smooth", R.string.beauty_skin_smooth,
                R.drawable.ic_skin_smooth_close, R.drawable.ic_skin_smooth_open, 0.7, 0, 1);
        addItem(skinBeans, "skin_whiten", R.string.beauty_skin_whiten,
                R.drawable.ic_skin_whiten_close, R.drawable.ic_skin_whiten_open, 0.3, 0, 1);
        addItem(skinBeans, "skin_ruddy", R.string.beauty_skin_ruddy,
                R.drawable.ic_skin_ruddy_close, R.drawable.ic_skin_ruddy_open, 0.3, 0, 1);
        addItem(faceShapeBeans, "face_thin", R.string.beauty_face_thin,
                R.drawable.ic_face_thin_close, R.drawable.ic_face_thin_open, 0.2, 0, 1);
        addItem(faceShapeBeans, "eye_enlarge", R.string.beauty_eye_enlarge,
                R.drawable.ic_eye_enlarge_close, R.drawable.ic_eye_enlarge_open, 0, 0, 1);
        // Chin is the only item whose stand value, 0.5, is not 0, so its neutral point is halfway
        // along its 0..1 range.
        addItem(faceShapeBeans, "chin", R.string.beauty_chin,
                R.drawable.ic_chin_close, R.drawable.ic_chin_open, 0.5, 0.5, 1);
        // Index 0 is the original image with intensity 0, which the filter tab treats as no filter
        // and hides the slider for.
        filterBeans.add(new FaceBeautyFilterBean("origin", R.drawable.ic_filter_origin,
                R.string.filter_origin, 0));
        filterBeans.add(new FaceBeautyFilterBean("natural", R.drawable.ic_filter_natural,
                R.string.filter_natural, 0.4));
        filterBeans.add(new FaceBeautyFilterBean("warm", R.drawable.ic_filter_warm,
                R.string.filter_warm, 0.4));
        // Must follow every addItem call, because the store reads modelAttributes once when built
        // and sets each parameter in the render kit. A key added afterwards would read as 0.
        paramStore = new FilterBeautyData(modelAttributes, filterIndex);
    }

    private void addItem(ArrayList<FaceBeautyBean> list, String key, int desRes, int closeRes, int openRes,
                         double defaultV, double standV, double maxRange) {
        list.add(new FaceBeautyBean(key, desRes, closeRes, openRes));
        modelAttributes.put(key, new ModelAttributeData(defaultV, standV, maxRange));
    }
}
