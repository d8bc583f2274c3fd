/*
 * Text field that applies the app's regular font from FontProvider and 4dp of extra line spacing
 * as soon as either constructor runs; unlike the text views, it does this even in the layout
 * editor preview.
 */
package com.rentevan.mfstab_minop.utils;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CustomEditText extends TextInputEditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    private void setType(Context context) {

        setTypeface(FontProvider.getRegular(context));
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()), 1f);

    }
}
