package com.faceunity.nama.control;

import com.faceunity.nama.base.ControlAdapter;
import com.faceunity.nama.base.ControlViewHolder;
import com.faceunity.nama.entity.FaceBeautyBean;
import com.faceunity.nama.entity.ModelAttributeData;
import com.milky.app.R;

/**
 * Items of the skin beauty and face shape tabs: each shows its title and its off/on icon; a click
 * selects the item (saved as CURRENT_BEAUTY or CURRENT_PLASTIC) and puts its value on the slider.
 */
public class BeautyItemCallback implements ControlAdapter.ItemCallback<FaceBeautyBean> {
    private final NewFaceBeautyControlView view;

    public BeautyItemCallback(NewFaceBeautyControlView view) {
        this.view = view;
    }

    @Override
    public void onBind(ControlViewHolder holder, FaceBeautyBean item, int position) {
        holder.setText(R.id.tv_control, item.getDesRes());
        view.updateItemIcon(holder, item);
        holder.itemView.setSelected(position == (isSkinTab() ? view.skinBeautyIndex : view.faceShapeIndex));
    }

    @Override
    public void onItemClick(FaceBeautyBean item, int position) {
        if (isSkinTab()) {
            view.skinBeautyIndex = position;
            view.preferenceCache.updateValues("CURRENT_BEAUTY", String.valueOf(position));
        } else {
            view.faceShapeIndex = position;
            view.preferenceCache.updateValues("CURRENT_PLASTIC", String.valueOf(position));
        }
        ModelAttributeData attribute = view.modelAttributes.get(item.getKey());
        view.updateSeekBar(view.paramStore.getParamValue(item.getKey()), attribute.getStandV(), attribute.getMaxRange());
        view.beautyAdapter.notifyDataSetChanged();
    }

    private boolean isSkinTab() {
        return view.radioGroup.getCheckedId() == R.id.beauty_radio_skin_beauty;
    }
}
