package com.faceunity.nama.data;

/**
 * The prop panel's state: which prop of its list is selected.
 */
public class PropParamData {
    public int currentIndex = 0;
}
