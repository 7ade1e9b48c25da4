package com.alvonia.wovo.activities;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.alvonia.wovo.WovoApplication;

/**
 * Base activity of the app's screens. It carries the helpers the screens share on top of
 * AppCompatActivity (support action bar, support fragment manager).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Swaps the typeface of every TextView in the given tool bar or action bar view for the
     * app's replacement font. Callers use it for Burmese, whose text needs that font. A null
     * group (for example an action bar with no custom view) is ignored.
     */
    protected void changeToolBarFont(ViewGroup toolbarView) {
        // fontChanger is a static field of the application; a null one is skipped here rather than
        // letting replaceFonts throw.
        if (toolbarView == null || WovoApplication.fontChanger == null) {
            return;
        }
        WovoApplication.fontChanger.replaceFonts(toolbarView);
    }
}
