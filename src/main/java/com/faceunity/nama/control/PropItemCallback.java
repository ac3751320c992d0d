/*
 * Draws each prop as its icon and marks a row selected when its position equals the prop data's
 * currentIndex. A click stores the new index there.
 */
package com.faceunity.nama.control;

import com.faceunity.nama.base.ControlAdapter;
import com.faceunity.nama.base.ControlViewHolder;
import com.faceunity.nama.entity.PropBean;
import com.milky.app.R;

/**
 * Items of the prop panel: each shows its icon; a click selects the prop.
 */
public class PropItemCallback implements ControlAdapter.ItemCallback<PropBean> {
    private final PropControlView view;

    public PropItemCallback(PropControlView view) {
        this.view = view;
    }

    @Override
    public void onBind(ControlViewHolder holder, PropBean item, int position) {
        holder.setImageResource(R.id.iv_control, item.getIconRes());
        holder.itemView.setSelected(position == view.propParamData.currentIndex);
    }

    @Override
    public void onItemClick(PropBean item, int position) {
        view.propParamData.currentIndex = position;
        // Redraws every row, so the old selection loses its selected state and the new one gains
        // it.
        view.propAdapter.notifyDataSetChanged();
    }
}
