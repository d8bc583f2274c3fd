/*
 * Text view that gets the semi-bold font from FontProvider and 4dp of extra line spacing from
 * either constructor.
 */
package com.rentevan.mfstab_minop.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CustomTextViewSemiBold extends AppCompatTextView {

    public CustomTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, so the view shows there with its default font.
        if (!isInEditMode())
            setType(context);
    }

    public CustomTextViewSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode())
            setType(context);
    }

    private void setType(Context context) {

        setTypeface(FontProvider.getSemiBold(context));
        // applyDimension turns 4dp into pixels for this screen, for example 8px at density 2.0,
        // while the multiplier 1f keeps the normal line height.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()), 1f);

    }
}
