/*
 * Lets the user turn fingerprint login on or off by mirroring a Switch onto the boolean
 * "biometric_login_opted" in the private "keepLogged" shared preferences. onCreate binds the
 * switch and preferences, sets up the toolbar and text, loads the stored value into the switch,
 * and only then attaches the listener that writes each toggle back.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.ResourceUtility;

public class Settings2Activity extends MainActivity {

    private TextView toolbarTitle;
    private Switch fingerprintSwitch;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);
        fingerprintSwitch = findViewById(R.id.fingerPrintSettingsSwitch);
        preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);

        initToolbar();
        initText();
        // initSettings runs before initListeners, so setting the switch from the stored value does
        // not trigger a write back.
        initSettings();
        initListeners();
    }

    private void initText() {
        fingerprintSwitch.setText(ResourceUtility.getString("useFingerprintTxt", "Use Fingerprint"));
    }

    private void initSettings() {
        // The setting counts as off when the key has never been written.
        boolean isBiometricLoginOpted = preferences.getBoolean("biometric_login_opted", false);
        if (isBiometricLoginOpted)
        {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }
    }

    private void initListeners() {
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // apply() saves asynchronously, so toggling does not block the UI thread.
                    preferences.edit().putBoolean("biometric_login_opted", true).apply();
                }
                else {
                    preferences.edit().putBoolean("biometric_login_opted", false).apply();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Clears the default toolbar title and shows the label in the custom toolbarTitle view
     * instead; the up arrow is handled by onSupportNavigateUp, which finishes the activity.
     */
    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(null);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("settings", "Settings"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
