package com.alvonia.wovo.fragment.DialogFragment;

import android.app.DialogFragment;
import android.content.Context;
import android.view.ViewGroup;

import com.alvonia.wovo.WovoApplication;

/**
 * Base of the app's popups: same rule as the app's other dialogs, a stored language containing
 * "my" gets the Burmese font on the dialog content when the popup shows.
 */
abstract class PopUpDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A missing preference gives "en-US", which does not contain "my", so default fonts
            // stay.
            String languageCode = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");
            if (languageCode.contains("my") && getDialog() != null && getDialog().getWindow() != null
                    && WovoApplication.fontChanger != null) {
                ViewGroup contentView = (ViewGroup) getDialog().getWindow().getDecorView().findViewById(android.R.id.content);
                WovoApplication.fontChanger.replaceFonts(contentView);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the popup still shows with the default fonts.
            e.printStackTrace();
        }
    }
}
