/*
 * Hands out the system sans-serif family as regular and medium-weight typefaces, and hides the
 * soft keyboard for a given view.
 */
package com.rentevan.mfstab_minop.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The app's text fonts, and hiding the soft keyboard.
 */
public class FontProvider {

    public static Typeface getRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getSemiBold(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If either the service or the view is missing, the call does nothing instead of failing.
        // The window token ties the request to the window that holds the view.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
