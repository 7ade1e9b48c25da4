/*
 * Stores the notes JSON as a string argument, so a popup recreated by the system can rebuild the
 * same text. When the dialog is built, the JSON is flattened into plain text inside a scrolling
 * TextView. Flattening walks objects key by key, descends into nested objects and arrays, and
 * skips nulls and blank strings. Unparsable JSON gives an empty text. The seen flag is written
 * from both the OK button and onCancel.
 */
package com.alvonia.wovo.fragment.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Shows the release notes downloaded at start-up (the JSON behind android.update.release_notes_url).
 * Every text value of the JSON is shown in document order, items of a list as bullet lines.
 * Closing the popup marks the release notes as seen (preference show_release_notes = false).
 */
public class ReleaseNotesPopUp extends PopUpDialogFragment {

    private static final String ARG_RELEASE_NOTES = "releaseNotes";

    /**
     * Used by the system when it recreates the popup.
     */
    public ReleaseNotesPopUp() {
    }

    public ReleaseNotesPopUp(JSONObject releaseNotes) {
        Bundle args = new Bundle();
        // A null JSON stores null, which later yields an empty text.
        args.putString(ARG_RELEASE_NOTES, releaseNotes != null ? releaseNotes.toString() : null);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // 20 dp converted to pixels for the screen density, e.g. 40 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        TextView notesTextView = new TextView(context);
        notesTextView.setPadding(padding, padding, padding, padding);
        notesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        notesTextView.setText(getReleaseNotesText());

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(notesTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceUtility.getString("releaseNotesTxt", "Release Notes"));
        builder.setView(scrollView);
        builder.setPositiveButton(ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK dismisses the dialog without calling onCancel, so the flag has to be
                // written here too.
                markReleaseNotesShown();
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside cancels the dialog instead of pressing OK.
        markReleaseNotesShown();
    }

    private void markReleaseNotesShown() {
        WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                .edit().putBoolean(Config.SHOW_RELEASE_NOTES, false).apply();
    }

    private String getReleaseNotesText() {
        StringBuilder text = new StringBuilder();
        String releaseNotes = getArguments() != null ? getArguments().getString(ARG_RELEASE_NOTES) : null;
        if (releaseNotes != null) {
            try {
                appendJSONObject(new JSONObject(releaseNotes), text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Trim drops the blank lines appended after the last entry.
        return text.toString().trim();
    }

    private void appendJSONObject(JSONObject object, StringBuilder text) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            // Only values are shown; the keys never appear in the text.
            appendValue(object.opt(keys.next()), text, false);
        }
    }

    private void appendValue(Object value, StringBuilder text, boolean isListItem) {
        if (value == null || value == JSONObject.NULL) {
            return;
        }
        if (value instanceof JSONObject) {
            appendJSONObject((JSONObject) value, text);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // Each item becomes a bullet line, e.g. ["a","b"] gives "• a", "• b", then the
                // newline below adds one blank line after the whole list.
                appendValue(array.opt(i), text, true);
            }
            text.append("\n");
        } else {
            // Numbers and booleans are shown through toString as well.
            String line = value.toString().trim();
            if (!line.isEmpty()) {
                text.append(isListItem ? "\u2022 " : "").append(line).append("\n");
                // Only a standalone value gets a following blank line, so the bullets of one list
                // stay together.
                if (!isListItem) {
                    text.append("\n");
                }
            }
        }
    }
}
