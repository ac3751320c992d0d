package com.faceunity.nama.entity;

/**
 * A saved slider value: the parameter key and its value as text. A list of these is kept as JSON
 * under the FACE_UI preference key.
 */
public class FaceUI {
    private final String key;
    private String res;

    public FaceUI(String key, String res) {
        this.key = key;
        this.res = res;
    }

    public String getKey() {
        return key;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
