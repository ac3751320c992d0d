package com.faceunity.nama.data;

import com.faceunity.core.faceunity.FaceUnitManager;
import com.faceunity.core.model.LutRenderModel;
import com.faceunity.nama.entity.FaceBeautyFilterBean;
import com.faceunity.nama.entity.ModelAttributeData;
import com.faceunity.nama.infe.BeautyParamStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The beauty parameter values and the selected filter, which the beauty panel edits; each is handed
 * on to the render kit.
 */
public class FilterBeautyData implements BeautyParamStore {
    /** Index into the filter list; 0 is the original image, no filter. */
    public int currentFilterIndex;
    public final FaceUnitManager renderKit = FaceUnitManager.getInstance();
    private final HashMap<String, Double> values = new HashMap<>();

    /** Every parameter starts at its default value, in the render kit too. */
    public FilterBeautyData(HashMap<String, ModelAttributeData> attributes, int currentFilterIndex) {
        for (Map.Entry<String, ModelAttributeData> entry : attributes.entrySet()) {
            updateParamValue(entry.getKey(), entry.getValue().getDefaultV());
        }
        this.currentFilterIndex = currentFilterIndex;
    }

    @Override
    public double getParamValue(String key) {
        Double value = values.get(key);
        return value == null ? 0 : value;
    }

    @Override
    public void updateParamValue(String key, double value) {
        values.put(key, value);
        renderKit.faceBeautyParams.put(key, value);
    }

    /** Selects the filter at index of the panel's list, handed to the render kit at intensity (0..1). */
    public void setFilter(int index, FaceBeautyFilterBean filter, double intensity) {
        currentFilterIndex = index;
        renderKit.lutRenderModel = new LutRenderModel(filter.getKey(), intensity);
    }
}
