/*
 * Stand-in for the SmoothCheckBox library view, which no package registry serves: a plain
 * check box with the same class name, so layouts and callers (isChecked, setChecked) work.
 */
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SmoothCheckBox extends CheckBox {
    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
