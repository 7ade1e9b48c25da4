package com.alvonia.wovo.fragment.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user that a new app version is available and opens the store listing. The app config
 * JSON decides, through android.update.mandatory, whether the update can be put off: a mandatory
 * update has no "later" button and the popup stays open. Creating the popup records it as shown
 * for this process (StorageUtils.setIsUpdatePopShown).
 */
public class UpdatePopUp extends PopUpDialogFragment {

    private static final String ARG_APP_CONFIG = "appConfig";

    /**
     * Used by the system when it recreates the popup.
     */
    public UpdatePopUp() {
    }

    public UpdatePopUp(JSONObject appConfig) {
        Bundle args = new Bundle();
        // The config is stored as a string because a Bundle cannot hold a JSONObject. A null
        // config counts as optional.
        args.putString(ARG_APP_CONFIG, appConfig != null ? appConfig.toString() : null);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is recorded in onCreate, so it also runs when the system recreates the popup.
        StorageUtils.setIsUpdatePopShown(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceUtility.getString("updateAvailableTitle", "Update available"));
        builder.setMessage(ResourceUtility.getString("updateAvailableMessage", "A new version of the app is available."));
        // The click is handled in onStart, so that a mandatory update keeps the popup open.
        builder.setPositiveButton(ResourceUtility.getString("update", "Update"), null);
        if (!isMandatory()) {
            // The "later" button keeps the AlertDialog's default behaviour and closes the popup.
            builder.setNegativeButton(ResourceUtility.getString("later", "Later"), null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons exist only after the dialog is shown, which has happened by onStart. Setting a
        // listener on the button itself replaces the default dismiss-on-click.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }
        Button updateButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (updateButton != null) {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreListing();
                    // A mandatory update leaves the popup open, so it is still there when the user
                    // comes back from the store.
                    if (!isMandatory()) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Reads android.update.mandatory from the config; a missing value means optional.
     */
    private boolean isMandatory() {
        // The config is parsed again on each call. Missing arguments mean optional.
        String appConfig = getArguments() != null ? getArguments().getString(ARG_APP_CONFIG) : null;
        if (appConfig == null) {
            return false;
        }
        try {
            JSONObject androidObj = new JSONObject(appConfig).optJSONObject("android");
            JSONObject updateObj = androidObj != null ? androidObj.optJSONObject(Config.UPDATE) : null;
            // Missing "android" or update objects, or a non-boolean value, give false.
            return updateObj != null && updateObj.optBoolean(Config.MANDATORY, false);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same store listing as the app-update notification: the "firebase" channel has one package,
     * every other channel the other. Without a store app the web page of the listing is opened.
     */
    private void openStoreListing() {
        // The channel name is compared ignoring case.
        String packageName = WovoApplication.getChannel().equalsIgnoreCase("firebase") ? "com.alvonia.wovo" : "com.alvonia.wovo.chinese";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e1) {
                // If neither link can be opened, nothing happens, and a mandatory popup stays
                // open.
                e1.printStackTrace();
            }
        }
    }
}
