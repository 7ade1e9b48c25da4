package com.alvonia.wovo.fragment.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alvonia.wovo.view.IPopupOkCancelClickHandler;

/**
 * Two-button popup showing a question. The chosen button is reported to the
 * {@link IPopupOkCancelClickHandler}; the popup closes after either button.
 */
public class PopupOkCancel extends PopUpDialogFragment {

    /**
     * Argument keys under which the texts survive recreation of the popup.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCEL_TEXT = "cancelText";
    private static final String ARG_OK_TEXT = "okText";

    /**
     * Not kept when the system recreates the popup; the buttons of a recreated popup only close it.
     */
    private IPopupOkCancelClickHandler mClickHandler;

    /**
     * Used by the system when it recreates the popup.
     */
    public PopupOkCancel() {
    }

    public PopupOkCancel(String title, String cancelText, String okText, IPopupOkCancelClickHandler clickHandler) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        args.putString(ARG_OK_TEXT, okText);
        setArguments(args);
        // The handler is kept only in a field, since a Bundle cannot hold it.
        mClickHandler = clickHandler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, the title and both button labels are empty strings.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE, ""));
        builder.setPositiveButton(args.getString(ARG_OK_TEXT, ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the system recreates the popup the handler is null. The button then only
                // closes the dialog, as AlertDialog buttons do by default.
                if (mClickHandler != null) {
                    mClickHandler.onOkButtonClick();
                }
            }
        });
        builder.setNegativeButton(args.getString(ARG_CANCEL_TEXT, ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mClickHandler != null) {
                    mClickHandler.onCancelButtonClick();
                }
            }
        });
        return builder.create();
    }
}
