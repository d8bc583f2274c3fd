package com.rentevan.mfstab_minop.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

/**
 * Input layout that shows its child field, hint paint and error text in the regular app font.
 */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The child field from XML is added after the constructor, so it gets the font here.
        if (child instanceof EditText) {
            ((EditText) child).setTypeface(FontProvider.getRegular(getContext()));
        }
    }

    private void applyTypeface(Context context) {
        Typeface typeface = FontProvider.getRegular(context);

        // Apply typeface to child EditText
        EditText editText = getEditText();
        // No child field is attached yet while the constructor runs; addView applies it later.
        if (editText != null) {
            editText.setTypeface(typeface);
        }

        // Apply to the internal text paint via reflection
        try {
            // The field names "collapsingTextHelper" and "textPaint" must match the support library in use. Any
            // lookup or cast failure is caught and only printed.
            Field collapsingTextHelperField = TextInputLayout.class.getDeclaredField("collapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            Object collapsingTextHelper = collapsingTextHelperField.get(this);
            Field textPaintField = collapsingTextHelper.getClass().getDeclaredField("textPaint");
            textPaintField.setAccessible(true);
            ((TextPaint) textPaintField.get(collapsingTextHelper)).setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setError(CharSequence error) {
        // A null error passes straight through so clearing still works. Any other text gets a span
        // over its full length.
        if (error != null) {
            // Show the error text in the custom typeface
            Typeface typeface = FontProvider.getRegular(getContext());
            SpannableString spannable = new SpannableString(error);
            spannable.setSpan(new TypefaceSpan(typeface), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setError(spannable);
        } else {
            super.setError(error);
        }
    }

}
