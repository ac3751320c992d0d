package com.faceunity.nama.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of CheckBoxCompat tabs with at most one checked. Checking a tab unchecks the one before;
 * unchecking the checked tab leaves none checked, id -1.
 */
public class CheckGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckGroup group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** Checks the tab with this id, or none for -1, and tells the listener. */
    public void setCheckedId(int id) {
        if (id == checkedId) return;
        int previous = checkedId;
        // Set first, so the tabs' own callbacks below find the group already settled.
        checkedId = id;
        setTabChecked(previous, false);
        setTabChecked(id, true);
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    void onChildChecked(CheckBoxCompat child, boolean checked) {
        if (checked) {
            setCheckedId(child.getId());
        } else if (child.getId() == checkedId) {
            setCheckedId(View.NO_ID);
        }
    }

    private void setTabChecked(int id, boolean checked) {
        View tab = findViewById(id);
        if (tab instanceof CheckBoxCompat) {
            ((CheckBoxCompat) tab).setChecked(checked);
        }
    }
}
