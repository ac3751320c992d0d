package com.faceunity.nama.infe;

/**
 * Where the beauty panel reads and writes its parameter values, by parameter key.
 */
public interface BeautyParamStore {
    double getParamValue(String key);

    void updateParamValue(String key, double value);
}
