package com.faceunity.nama.entity;

/**
 * The range of one beauty parameter: defaultV is the value recover goes back to, standV the value
 * at which the effect is off (0.5 makes the slider two-sided), maxRange the value at the slider's
 * end.
 */
public class ModelAttributeData {
    private final double defaultV;
    private final double standV;
    private final double maxRange;

    public ModelAttributeData(double defaultV, double standV, double maxRange) {
        this.defaultV = defaultV;
        this.standV = standV;
        this.maxRange = maxRange;
    }

    public double getDefaultV() {
        return defaultV;
    }

    public double getStandV() {
        return standV;
    }

    public double getMaxRange() {
        return maxRange;
    }
}
