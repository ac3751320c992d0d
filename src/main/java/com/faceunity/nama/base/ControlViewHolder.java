/*
 * Wraps one row view of a control panel list and sets an image or text resource on a child found
 * by its view id.
 */
package com.faceunity.nama.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one item view of a control panel list.
 */
public class ControlViewHolder extends RecyclerView.ViewHolder {

    public ControlViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setImageResource(int viewId, int resId) {
        // The lookup runs on each call. The id must name an ImageView inside this row, or the call
        // fails.
        ImageView imageView = itemView.findViewById(viewId);
        imageView.setImageResource(resId);
    }

    public void setText(int viewId, int resId) {
        TextView textView = itemView.findViewById(viewId);
        textView.setText(resId);
    }
}
