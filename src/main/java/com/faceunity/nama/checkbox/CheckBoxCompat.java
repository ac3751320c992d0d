package com.faceunity.nama.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A tab of a CheckGroup: a check box that tells its group when it is checked or unchecked, so the
 * group keeps at most one tab checked.
 */
public class CheckBoxCompat extends AppCompatCheckBox {

    public CheckBoxCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && getParent() instanceof CheckGroup) {
            ((CheckGroup) getParent()).onChildChecked(this, checked);
        }
    }
}
