/*
 * Hides the on-screen keyboard for a form, given the view whose window holds it.
 */
package com.peldedex.android.salesforce.validator;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class FormUtils {

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service there is no keyboard to hide, so the call is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
