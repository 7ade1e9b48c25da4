package com.alvonia.wovo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard from the window the given view is attached to, whichever view of
     * that window has the focus. A view that is not attached has no window and nothing happens.
     */
    public static void forceCloseKeyboard(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view.getWindowToken() != null) {
            // Flags 0 hides the keyboard however it was opened. HIDE_IMPLICIT_ONLY would leave one
            // opened on purpose.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
