package com.faceunity.nama.utils;

public final class DecimalUtils {
    private DecimalUtils() {
    }

    /** True when the two values are equal, allowing for rounding in slider arithmetic. */
    public static boolean doubleEquals(double x, double y) {
        return Math.abs(x - y) < 1e-6;
    }
}
