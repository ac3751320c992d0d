package com.faceunity.nama.entity;

/**
 * One prop (sticker) of the prop panel, shown by its icon.
 */
public class PropBean {
    private final int iconRes;

    public PropBean(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
