/*
 * Builds a bottom panel with three tabs (skin, face shape and filter) that share one RecyclerView
 * and one DiscreteSeekBar. The checked tab decides which list the RecyclerView shows and how the
 * slider maps the selected item's value. Values are applied through paramStore and also kept as a
 * JSON list of key/value FaceUI entries under the FACE_UI preference, which onGroupChecked and
 * syncSavedValues read back to restore earlier choices. skinBeans, faceShapeBeans, filterBeans,
 * paramStore and modelAttributes must be set before any tab is checked, because the handlers use
 * them without null checks. resetBeautyValues restores each item to its defaultV, and the panel
 * height animates open or closed as tabs are checked or cleared.
 */
package com.faceunity.nama.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.faceunity.nama.base.ControlAdapter;
import com.faceunity.nama.base.ControlViewHolder;
import com.faceunity.nama.checkbox.CheckBoxCompat;
import com.faceunity.nama.checkbox.CheckGroup;
import com.faceunity.nama.data.FilterBeautyData;
import com.faceunity.nama.entity.FaceBeautyBean;
import com.faceunity.nama.entity.FaceBeautyFilterBean;
import com.faceunity.nama.entity.FaceUI;
import com.faceunity.nama.entity.ModelAttributeData;
import com.faceunity.nama.infe.BeautyParamStore;
import com.faceunity.nama.seekbar.DiscreteSeekBar;
import com.faceunity.nama.utils.DecimalUtils;
import com.faceunity.nama.utils.PreferenceCache;
import com.google.gson.Gson;
import com.milky.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class NewFaceBeautyControlView extends BaseControlView {
    public ArrayList<FaceBeautyBean> skinBeans;
    public ArrayList<FaceBeautyBean> faceShapeBeans;
    public ArrayList<FaceBeautyFilterBean> filterBeans;

    public ControlAdapter<FaceBeautyFilterBean> filterAdapter;
    public ControlAdapter<FaceBeautyBean> beautyAdapter;

    public BeautyParamStore paramStore;
    public PreferenceCache preferenceCache;
    public RecyclerView recyclerView;

    public DiscreteSeekBar seekBar;
    public CheckGroup radioGroup;
    public LinearLayout bottomView;
    public RelativeLayout refreshLayout;
    public ImageView refreshImage;
    public View bgView;
    public CheckBoxCompat skinBeautyRadio;
    public CheckBoxCompat filterRadio;
    public CheckBoxCompat faceShapeRadio;

    /**
     * These are the selected positions in the skin and face-shape lists. They start at 0 and 1,
     * may be replaced from the CURRENT_BEAUTY and CURRENT_PLASTIC preferences, and are used as
     * list indexes without a range check.
     */
    public int skinBeautyIndex = 0;
    public int faceShapeIndex = 1;
    public static final int DEFAULT_INDEX = 0;

    public Gson gson = new Gson();
    /**
     * This is the in-memory copy of the FACE_UI preference. Gson parsing in the constructor can
     * leave it null, so every reader checks for null and for an empty list before looping.
     */
    public ArrayList<FaceUI> faceUiList = new ArrayList<>();
    /**
     * Holds defaultV, standV and maxRange for each bean key. Every key looked up here must be
     * present, or the getter call throws NullPointerException.
     */
    public HashMap<String, ModelAttributeData> modelAttributes;

    public NewFaceBeautyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(mContext).inflate(R.layout.layout_new_face_beauty_control, this);
        recyclerView = findViewById(R.id.recycler_view);
        seekBar = findViewById(R.id.seek_bar);
        radioGroup = findViewById(R.id.beauty_radio_group);
        bottomView = findViewById(R.id.fyt_bottom_view);
        refreshLayout = findViewById(R.id.rlt_refresh);
        refreshImage = findViewById(R.id.img_refresh);
        bgView = findViewById(R.id.view_bg);
        skinBeautyRadio = findViewById(R.id.beauty_radio_skin_beauty);
        filterRadio = findViewById(R.id.beauty_radio_filter);
        faceShapeRadio = findViewById(R.id.beauty_radio_face_shape);

        Context applicationContext = getContext().getApplicationContext();
        if (PreferenceCache.instance == null) {
            PreferenceCache.instance = new PreferenceCache(applicationContext);
        }
        preferenceCache = PreferenceCache.instance;

        // The string "null" marks an unset preference. Any other stored value must parse as an
        // int, or Integer.parseInt throws NumberFormatException during construction.
        String currentBeauty = preferenceCache.getValues("CURRENT_BEAUTY");

        if (!currentBeauty.equals("null")) {
            skinBeautyIndex = Integer.parseInt(currentBeauty);
        }
        String currentPlastic = preferenceCache.getValues("CURRENT_PLASTIC");

        if (!currentPlastic.equals("null")) {
            faceShapeIndex = Integer.parseInt(currentPlastic);
        }

        initHorizontalRecycleView(recyclerView);
        faceUiList.clear();

        String faceUiStr = preferenceCache.getValues("FACE_UI");
        // The Type from FaceUiListTypeToken gives Gson the list element type, so fromJson returns
        // FaceUI entries whose keys and values the lookups below can read.
        Type type = new FaceUiListTypeToken(this).getType();
        faceUiList = gson.fromJson(faceUiStr, type);

        // Both adapters start empty. beautyAdapter is shared by the skin and face-shape tabs, and
        // onGroupChecked swaps its data, so its view-holder positions refer to whichever list is
        // showing.
        filterAdapter = new ControlAdapter<>(new ArrayList<>(), new FilterItemCallback(this), R.layout.list_item_control_title_image_square);
        beautyAdapter = new ControlAdapter<>(new ArrayList<>(), new BeautyItemCallback(this), R.layout.list_item_control_title_image_circle);
        findViewById(R.id.fyt_bottom_view).setOnTouchListener(BottomTouchListener.INSTANCE);
        // The skin tab is checked before the listener is attached, so this initial selection does
        // not run onGroupChecked.
        radioGroup.setCheckedId(R.id.beauty_radio_skin_beauty);
        radioGroup.setOnCheckedChangeListener(this::onGroupChecked);
        seekBar.setOnProgressChangeListener(new SeekBarProgressListener(this));
        refreshLayout.setOnClickListener(new RecoverClickListener(this));
    }

    /**
     * Works in two passes: the first sets the visibility of the slider, the background and the
     * reset button for the checked tab, and the second loads that tab's list and slider value.
     * Each of the three tab ids ends by sliding the panel up. View.NO_ID (nothing checked)
     * collapses the panel, and any other id returns without animating.
     */
    public void onGroupChecked(CheckGroup group, int checkedId) {

        if (checkedId == R.id.beauty_radio_skin_beauty || checkedId == R.id.beauty_radio_face_shape) {
            seekBar.setVisibility(VISIBLE);
            bgView.setVisibility(VISIBLE);
            refreshLayout.setVisibility(VISIBLE);
        } else if (checkedId == R.id.beauty_radio_filter) {
            // The filter at DEFAULT_INDEX (position 0) hides the slider and background; every
            // other filter shows them.
            bgView.setVisibility(((FilterBeautyData) paramStore).currentFilterIndex == DEFAULT_INDEX ? INVISIBLE : VISIBLE);
            seekBar.setVisibility(((FilterBeautyData) paramStore).currentFilterIndex == DEFAULT_INDEX ? INVISIBLE : VISIBLE);
            refreshLayout.setVisibility(GONE);
        } else if (checkedId == View.NO_ID) {
            // The cast requires paramStore to be a FilterBeautyData. e(true) runs only when a LUT
            // render model exists.
            com.faceunity.core.model.LutRenderModel lutRenderModel = ((FilterBeautyData) paramStore).renderKit.lutRenderModel;
            if (lutRenderModel != null) {
                lutRenderModel.e(true);
            }
        }

        if (checkedId == R.id.beauty_radio_skin_beauty) {
            bgView.setVisibility(VISIBLE);
            refreshLayout.setVisibility(VISIBLE);
            // Only the skin tab pushes the saved FACE_UI values back into paramStore before the
            // slider value is read.
            syncSavedValues();
            // The checked tab is made unclickable and the other two are made clickable.
            setClickableState(false, true, true);
            beautyAdapter.setData(skinBeans);
            recyclerView.setAdapter(beautyAdapter);
            FaceBeautyBean bean = skinBeans.get(skinBeautyIndex);
            double value = paramStore.getParamValue(bean.getKey());
            double standValue = modelAttributes.get(bean.getKey()).getStandV();
            double maxRange = modelAttributes.get(bean.getKey()).getMaxRange();
            // A saved FACE_UI value takes priority over the paramStore value. For example, a saved
            // "0.7" puts the slider at 0.7 whatever paramStore currently holds.
            if (!getSavedValue(bean.getKey()).equals(""))
            {
                value = Double.parseDouble(getSavedValue(bean.getKey()));
            }

            updateSeekBar(value, standValue, maxRange);

            // The reset button is enabled when any skin value differs from its defaultV.
            updateRecoverEnable(this, isSkinBeautyChanged());
        } else if (checkedId == R.id.beauty_radio_face_shape) {
            setClickableState(true, false, true);
            beautyAdapter.setData(faceShapeBeans);
            recyclerView.setAdapter(beautyAdapter);
            FaceBeautyBean bean = faceShapeBeans.get(faceShapeIndex);
            double value = paramStore.getParamValue(bean.getKey());
            double standValue = modelAttributes.get(bean.getKey()).getStandV();
            double maxRange = modelAttributes.get(bean.getKey()).getMaxRange();

            if (!getSavedValue(bean.getKey()).equals(""))
            {
                value = Double.parseDouble(getSavedValue(bean.getKey()));
            }

            updateSeekBar(value, standValue, maxRange);

            updateRecoverEnable(this, isFaceShapeChanged());
        } else if (checkedId == R.id.beauty_radio_filter) {
            setClickableState(true, true, false);
            recyclerView.setAdapter(filterAdapter);
            recyclerView.scrollToPosition(((FilterBeautyData) paramStore).currentFilterIndex);
            if (((FilterBeautyData) paramStore).currentFilterIndex == DEFAULT_INDEX) {
                seekBar.setVisibility(GONE);
            } else {
                // The STAND preference holds the filter intensity. When it reads "null", the
                // selected filter bean's own intensity is used instead. A standValue of 0 with
                // maxRange 1.0 gives a 0..100 slider, so an intensity of 0.4 shows as 40.
                String currentStand = preferenceCache.getValues("STAND");
                double value;
                if (!currentStand.equals("null"))
                {
                    value = Double.parseDouble(currentStand);
                } else {
                    value = filterBeans.get(((FilterBeautyData) paramStore).currentFilterIndex).getIntensity();
                }
                updateSeekBar(value, 0, 1.0);
            }
        } else if (checkedId == View.NO_ID) {
            // nothing checked: collapse the bottom panel
            animateBottomView(false);
            com.faceunity.core.model.LutRenderModel lutRenderModel = ((FilterBeautyData) paramStore).renderKit.lutRenderModel;
            if (lutRenderModel != null) {
                lutRenderModel.e(true);
            }
            return;
        } else {
            return;
        }
        animateBottomView(true);
    }

    /**
     * A static wrapper so the listener classes can change the private reset state.
     */
    public static void updateRecoverEnable(NewFaceBeautyControlView newFaceBeautyControlView, Boolean changed) {
        newFaceBeautyControlView.setRecoverEnable(changed);
    }

    private void setRecoverEnable(Boolean enable) {
        // The reset image is dimmed to 60% opacity while reset is disabled.
        refreshImage.setAlpha(enable ? 1.0f : 0.6f);
        refreshLayout.setEnabled(enable);
    }

    public final void setClickableState(boolean skinBeautyRadioClickable,
                                        boolean faceShapeRadioClickable,
                                        boolean filterRadioClickable) {
        skinBeautyRadio.setClickable(skinBeautyRadioClickable);
        faceShapeRadio.setClickable(faceShapeRadioClickable);
        filterRadio.setClickable(filterRadioClickable);
    }

    public final void animateBottomView(final boolean slideUp) {
        // Does nothing if the panel is already in the requested state. A running animation is
        // ended first so that its update listener stops before the new one starts. isBottomShow
        // changes when the animation starts, not when it ends.
        if (isBottomShow == slideUp) return;
        final Resources resources = getResources();
        // The height runs between the x1 and x380 dimension sizes over 150 ms.
        final int fromHeight = slideUp ? resources.getDimensionPixelSize(R.dimen.x1) : resources.getDimensionPixelSize(R.dimen.x380);
        final int toHeight = slideUp ? getResources().getDimensionPixelSize(R.dimen.x380) : getResources().getDimensionPixelSize(R.dimen.x1);
        if (bottomLayoutAnimator != null && bottomLayoutAnimator.isRunning()) bottomLayoutAnimator.end();
        bottomLayoutAnimator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(150);
        bottomLayoutAnimator.addUpdateListener(new BottomAnimatorUpdateListener(this, fromHeight, toHeight, slideUp));
        bottomLayoutAnimator.start();
        isBottomShow = slideUp;
    }

    /**
     * The check stops at the first face-shape key whose paramStore value fails the
     * DecimalUtils.doubleEquals comparison with defaultV. The slider and icons compare against
     * standV instead.
     */
    public final boolean isFaceShapeChanged() {
        FaceBeautyBean bean = faceShapeBeans.get(faceShapeIndex);
        if (!DecimalUtils.doubleEquals(paramStore.getParamValue(bean.getKey()), modelAttributes.get(bean.getKey()).getDefaultV())) {
            return true;
        }

        for (FaceBeautyBean faceBeautyBean : faceShapeBeans) {
            if (!DecimalUtils.doubleEquals(paramStore.getParamValue(faceBeautyBean.getKey()), modelAttributes.get(faceBeautyBean.getKey()).getDefaultV())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as the selected skin value, or any other skin value, fails
     * DecimalUtils.doubleEquals against its defaultV. An empty skinBeans throws at the get call
     * before the loop runs.
     */
    public final boolean isSkinBeautyChanged() {
        FaceBeautyBean bean = skinBeans.get(skinBeautyIndex);
        if (!DecimalUtils.doubleEquals(paramStore.getParamValue(bean.getKey()), modelAttributes.get(bean.getKey()).getDefaultV())) {
            return true;
        }

        for (FaceBeautyBean faceBeautyBean : skinBeans) {
            if (!DecimalUtils.doubleEquals(paramStore.getParamValue(faceBeautyBean.getKey()), modelAttributes.get(faceBeautyBean.getKey()).getDefaultV())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every value is set to defaultV, and the selected item is then read back for the slider. Each
     * saveBeautyValue call rewrites the whole FACE_UI JSON, so one reset writes it once per item.
     * index must be valid for beans.
     */
    public final void resetBeautyValues(ArrayList<FaceBeautyBean> beans, int index) {
        // The first loop sets paramStore to each item's defaultV so that the selected item's value
        // reads back as that default.
        for (FaceBeautyBean faceBeautyBean : beans) {
            double defaultValue = modelAttributes.get(faceBeautyBean.getKey()).getDefaultV();
            paramStore.updateParamValue(faceBeautyBean.getKey(), defaultValue);
        }
        FaceBeautyBean bean = beans.get(index);
        double value = paramStore.getParamValue(bean.getKey());
        double standValue = modelAttributes.get(bean.getKey()).getStandV();
        double maxRange = modelAttributes.get(bean.getKey()).getMaxRange();

        // The second loop passes each item's position i so that saveBeautyValue can update that
        // row's icon.
        for (int i = 0; i < beans.size(); i++) {
            final double defaultValue = modelAttributes.get(beans.get(i).getKey()).getDefaultV();
            saveBeautyValue(beans.get(i), defaultValue, i);
        }
        updateSeekBar(value, standValue, maxRange);
        beautyAdapter.notifyDataSetChanged();
        setRecoverEnable(false);
    }

    // a standard value of 0.5 means a two-sided slider from -50 to 50
    public final void updateSeekBar(double value, double standValue, double maxRange) {

        if (standValue == 0.5) {
            seekBar.setMin(-50);
            seekBar.setMax(50);
            // For example, value 0.3 with maxRange 1.0 gives 30 - 50 = -20. It is rounded, as
            // 100 * 0.57 is 56.99999999999999.
            seekBar.setProgress((int) Math.round(100 * value / maxRange - 50));
        } else {
            seekBar.setMin(0);
            seekBar.setMax(100);
            // For example, value 0.6 with maxRange 1.0 gives progress 60.
            seekBar.setProgress((int) Math.round(100 * value / maxRange));
        }
        seekBar.setVisibility(VISIBLE);
    }

    /**
     * Both values are read before the null check, so the modelAttributes lookup runs even when no
     * holder exists for the position.
     */
    public final void updateItemIcon(ControlViewHolder holder, FaceBeautyBean bean) {
        final double currentValue = paramStore.getParamValue(bean.getKey());
        final double standValue = modelAttributes.get(bean.getKey()).getStandV();
        if (holder == null) return;
        // The close icon is shown when the current value passes the DecimalUtils.doubleEquals
        // comparison with standV.
        // Otherwise the open icon is shown.
        holder.setImageResource(R.id.iv_control, DecimalUtils.doubleEquals(currentValue, standValue) ? bean.getCloseRes() : bean.getOpenRes());
    }

    /**
     * Applies the value, stores it in the saved FACE_UI list and refreshes the item icon.
     */
    public void saveBeautyValue(FaceBeautyBean bean, double value, int position) {
        // The value is applied to paramStore first. The FACE_UI list is then updated by key: the
        // first entry with a matching key is overwritten, and a new entry is appended only if none
        // matches. The value is stored as text from String.valueOf, so 0.5 becomes "0.5".
        paramStore.updateParamValue(bean.getKey(), value);
        String key = bean.getKey();
        String valueText = String.valueOf(value);

        if (faceUiList != null && faceUiList.size() > 0) {
            boolean exist = false;
            for (int i = 0; i < faceUiList.size(); i++) {
                if (faceUiList.get(i).getKey().equals(key)) {
                    faceUiList.get(i).setRes(valueText);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                faceUiList.add(new FaceUI(key, valueText));
            }
        } else {
            // A null or empty list is replaced with a new one holding only this entry.
            faceUiList = new ArrayList<>();
            faceUiList.add(new FaceUI(key, valueText));
        }
        // The whole list is serialized and written back on every call.
        String faceUiStr = gson.toJson(faceUiList);
        preferenceCache.updateValues("FACE_UI", faceUiStr);
        // position must match a row in the list the adapter is currently showing.
        updateItemIcon(beautyAdapter.getViewHolder(position), bean);
    }

    /**
     * Returns the first stored value whose key matches, or "" when there is none. "" is the value
     * callers test for before parsing.
     */
    public String getSavedValue(String key) {
        if (faceUiList != null && faceUiList.size() > 0) {
            for (int i = 0; i < faceUiList.size(); i++) {
                if (faceUiList.get(i).getKey().equals(key)) {
                    return faceUiList.get(i).getRes();
                }
            }
        }
        return "";
    }

    /**
     * Applies every saved face-shape value to paramStore, then every saved skin value, skipping
     * keys with no saved entry. Each applied value refreshes the icon of the beautyAdapter holder
     * at the same position.
     */
    public void syncSavedValues() {

        for (int i = 0; i < faceShapeBeans.size(); i++) {
            final String currentValue = getSavedValue(faceShapeBeans.get(i).getKey());
            if (!currentValue.equals("")) {
                paramStore.updateParamValue(faceShapeBeans.get(i).getKey(), Double.parseDouble(currentValue));
                updateItemIcon(beautyAdapter.getViewHolder(i), faceShapeBeans.get(i));
            }
        }

        for (int i = 0; i < skinBeans.size(); i++) {
            final String currentValue = getSavedValue(skinBeans.get(i).getKey());
            if (!currentValue.equals("")) {
                paramStore.updateParamValue(skinBeans.get(i).getKey(), Double.parseDouble(currentValue));
                updateItemIcon(beautyAdapter.getViewHolder(i), skinBeans.get(i));
            }
        }
    }
}
