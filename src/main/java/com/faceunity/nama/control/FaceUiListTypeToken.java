package com.faceunity.nama.control;

import com.faceunity.nama.entity.FaceUI;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The type of the saved FACE_UI list, ArrayList of FaceUI, for Gson.
 */
public class FaceUiListTypeToken extends TypeToken<ArrayList<FaceUI>> {

    /** view is the panel that reads the list; the type itself needs nothing from it. */
    public FaceUiListTypeToken(NewFaceBeautyControlView view) {
    }
}
