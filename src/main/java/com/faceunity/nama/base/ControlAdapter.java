/*
 * Binds a list of items to a RecyclerView for a control panel. Each row is inflated from one
 * layout resource, and drawing and clicks are handed to an ItemCallback with the item and its
 * position. The adapter keeps the RecyclerView it is attached to, so getViewHolder can look up a
 * laid-out row, and forgets it on detach. setData swaps the whole list and redraws every row.
 */
package com.faceunity.nama.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list of a control panel: each item is inflated from itemLayoutRes, and binding and clicks go
 * to the callback.
 */
public class ControlAdapter<T> extends RecyclerView.Adapter<ControlViewHolder> {

    public interface ItemCallback<T> {
        void onBind(ControlViewHolder holder, T item, int position);

        void onItemClick(T item, int position);
    }

    /**
     * The list is held by reference, not copied. Changes made to it show only after a notify call
     * such as the one in setData.
     */
    private ArrayList<T> data;
    private final ItemCallback<T> callback;
    private final int itemLayoutRes;
    private RecyclerView recyclerView;

    public ControlAdapter(ArrayList<T> data, ItemCallback<T> callback, int itemLayoutRes) {
        this.data = data;
        this.callback = callback;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** The holder shown at position, or null when that item is not laid out. */
    public ControlViewHolder getViewHolder(int position) {
        if (recyclerView == null) return null;
        return (ControlViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @NonNull
    @Override
    public ControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        ControlViewHolder holder = new ControlViewHolder(view);
        // The position is read at click time rather than captured here, because a holder is reused
        // for other rows. NO_POSITION, during a pending layout or after removal, is skipped so
        // data.get is never called with -1.
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(data.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ControlViewHolder holder, int position) {
        callback.onBind(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Set only while attached, so getViewHolder returns null before attach and after detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
