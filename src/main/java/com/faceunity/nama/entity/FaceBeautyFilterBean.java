package com.faceunity.nama.entity;

/**
 * One filter: its image, its title and its default intensity in 0..1.
 */
public class FaceBeautyFilterBean {
    private final int imageRes;
    private final int desRes;
    private final double intensity;

    public FaceBeautyFilterBean(int imageRes, int desRes, double intensity) {
        this.imageRes = imageRes;
        this.desRes = desRes;
        this.intensity = intensity;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getDesRes() {
        return desRes;
    }

    public double getIntensity() {
        return intensity;
    }
}
