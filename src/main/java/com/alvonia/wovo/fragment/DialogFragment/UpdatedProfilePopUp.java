package com.alvonia.wovo.fragment.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alvonia.wovo.fragment.BottomSheetFragment.UpdatePinFragment;
import com.alvonia.wovo.fragment.BottomSheetFragment.UpdateSecurityQuestion;
import com.alvonia.wovo.fragment.forgotPin.RestPinFragment;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.util.ResourceUtility;

/**
 * Confirms that a profile change went through. The title names the change, chosen by the class
 * name of the screen that made it. The popup can only be closed with its button, which then hands
 * null to the listener, if one was given.
 */
public class UpdatedProfilePopUp extends PopUpDialogFragment {

    private static final String ARG_CALLER_CLASS_NAME = "callerClassName";

    /**
     * May be null. Not kept when the system recreates the popup.
     */
    private IJSONDataListener mListener;

    /**
     * Used by the system when it recreates the popup.
     */
    public UpdatedProfilePopUp() {
    }

    public UpdatedProfilePopUp(String callerClassName, IJSONDataListener listener) {
        Bundle args = new Bundle();
        args.putString(ARG_CALLER_CLASS_NAME, callerClassName);
        setArguments(args);
        // The listener is kept only in a field, since a Bundle cannot hold it.
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With back and outside taps blocked, the OK button is the only way to close the popup, so
        // the listener always runs when the popup closes.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument gives "", which matches no class, so the generic success title is
        // used.
        String callerClassName = getArguments() != null ? getArguments().getString(ARG_CALLER_CLASS_NAME, "") : "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle(callerClassName));
        builder.setMessage(ResourceUtility.getString("ProfileUpdateSuccessMessage", "Profile Updated Succesfully"));
        builder.setPositiveButton(ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // null is the only value passed; the listener learns only that the popup was
                    // closed.
                    mListener.Data(null);
                }
            }
        });
        return builder.create();
    }

    private String getTitle(String callerClassName) {
        // This compares fully qualified class names, as Class.getName() returns them. A simple
        // class name never matches and falls through to the generic title.
        if (RestPinFragment.class.getName().equals(callerClassName)) {
            return ResourceUtility.getString("resetPinCode", "Reset pin code");
        } else if (UpdatePinFragment.class.getName().equals(callerClassName)) {
            return ResourceUtility.getString("changepin", "Change PIN Code");
        } else if (UpdateSecurityQuestion.class.getName().equals(callerClassName)) {
            return ResourceUtility.getString("changesecQ", "Change Security Question");
        }
        return ResourceUtility.getString("successTxt", "Success");
    }
}
