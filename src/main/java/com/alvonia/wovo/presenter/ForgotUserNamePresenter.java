/*
 * Serves two screens from one presenter, the forgot-username flow and the change-username flow,
 * chosen by which constructor runs. Each constructor stores only its own view and builds
 * ForgotUserNameModel with the matching call type. Most methods then branch on which view is
 * non-null. The arguments of each request are kept in fields so that onNetworkFailedRetry can
 * resend the validate or change request after a network error.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.activities.ChangeUsernameActivity;
import com.alvonia.wovo.activities.ForgotUsernameActivity;
import com.alvonia.wovo.model.ForgotUserNameModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IChangeUsernameView;
import com.alvonia.wovo.view.IForgotUserNameView;

public class ForgotUserNamePresenter implements IforgotUserNamePresenter {
    private IForgotUserNameView view;
    /**
     * Null when the presenter is built for the forgot flow, just as view is null in the change
     * flow.
     */
    private IChangeUsernameView changeUsernameView;
    private ForgotUserNameModel forgotUserNameModel;
    private String companyCode;
    private String phoneNo;
    /**
     * Holds the call type given by the last onError. The retry path branches on the view instead
     * of this value.
     */
    private CALL_TYPE_FORGOT_USERNAME callType;
    /**
     * Holds the arguments of the last changeUsername call, which the change-flow retry replays.
     */
    private String changeNewUSername, changeUserNameEmpID, changeUsernameCompanyCode;

    public enum CALL_TYPE_FORGOT_USERNAME {
        CALL_TYPE_FORGOT_USERNAME,
        CALL_TYPE_CHANGE_USERNAME
    }

    public ForgotUserNamePresenter(IForgotUserNameView view) {
        this.view = view;
        forgotUserNameModel = new ForgotUserNameModel(this, CALL_TYPE_FORGOT_USERNAME.CALL_TYPE_FORGOT_USERNAME);
    }

    public ForgotUserNamePresenter(IChangeUsernameView changeUsernameView) {
        this.changeUsernameView = changeUsernameView;
        forgotUserNameModel = new ForgotUserNameModel(this, CALL_TYPE_FORGOT_USERNAME.CALL_TYPE_CHANGE_USERNAME);
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        if (view != null) {
            view.setProgressBarVisibility(visibility);
        } else if (changeUsernameView != null) {
            changeUsernameView.setProgressBarVisibility(visibility);
        }
    }

    @Override
    public void validateData(String empId, String phoneNo) {
        // Stores the first argument as companyCode, and the retry resends it in the same position.
        this.companyCode = empId;
        this.phoneNo = phoneNo;
        forgotUserNameModel.callUserNameValidateAPI(empId, phoneNo);
        setProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(String message) {
        setProgressBarVisibility(View.INVISIBLE);
        DialogUtility dialogUtility = new DialogUtility();
        if (view != null) {
            // Casts the view to Context, so the view must be an Android Context such as an
            // activity.
            dialogUtility.onNormalDialog((Context) view, message);
        } else if (changeUsernameView != null) {
            dialogUtility.onNormalDialog((Context) changeUsernameView, message);
        }
    }

    @Override
    public void onError(String errorMessage, int errorCode, CALL_TYPE_FORGOT_USERNAME type) {
        this.callType = type;
        // Code 1 is shown as a network connection error and any other code as a generic error.
        // Both views are checked, though only one is set.
        if (errorCode == 1) {

            if (view != null) {
                view.onNetworkConnectionError(errorMessage);
            }
            if (changeUsernameView != null) {
                changeUsernameView.onNetworkConnectionError(errorMessage);
            }

        } else {

            if (view != null) {
                view.onGenericError(errorMessage);
            }
            if (changeUsernameView != null) {
                changeUsernameView.onGenericError(errorMessage);
            }
        }
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccessValidation(UserModel user) {
        String username = user.getUserName();
        // Dereferences view without a null check, so this callback is only valid for a presenter
        // built for the forgot flow.
        this.view.showUsername(username);
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkConnectionError(ForgotUsernameActivity forgotUsernameActivity, String message) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNetworkFailed(this, forgotUsernameActivity, message);
        setProgressBarVisibility(View.INVISIBLE);

    }

    @Override
    public void onNetworkFailedRetry() {
        // The forgot flow resends validation with the stored company code and phone number. The
        // change flow replays changeUsername, which also shows the progress bar again.
        if (view != null) {
            forgotUserNameModel.callUserNameValidateAPI(companyCode, phoneNo);
        } else if (changeUsernameView != null) {
            changeUsername(changeNewUSername, changeUserNameEmpID, changeUsernameCompanyCode);
        }
    }

    @Override
    public void changeUsername(String newusername, String employeeid, String companycode) {
        changeNewUSername = newusername;
        changeUserNameEmpID = employeeid;
        changeUsernameCompanyCode = companycode;
        forgotUserNameModel.callChangeUserNameAPI(newusername, employeeid, companycode);
        setProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onChangeUsernameFailure(String failedMessage) {
        onFailure(failedMessage);
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccessChangeUsername(boolean isSuccess) {
        setProgressBarVisibility(View.INVISIBLE);
        // Uses changeUsernameView without a null check, as do usernameExist and
        // onInvalidDataEntered, so these callbacks belong to the change flow. isSuccess is not
        // read.
        changeUsernameView.onSuccesfulUsernameChange();
    }

    @Override
    public void usernameExist() {
        changeUsernameView.onUsernameExisDialog();
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailureValidate(String failedMessage) {
        // Drops the given message and shows a localized fixed text asking for a valid company code
        // and phone number.
        onFailure(ResourceUtility.getString("compCodeEmpIdInvalidTxt","Please enter valid company code and phone number"));
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkConnectionErrorChangepass(ChangeUsernameActivity changeUsernameActivity, String message) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNetworkFailed(this, changeUsernameActivity, message);
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onInvalidDataEntered() {
        changeUsernameView.onInvalidDataEntered();
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onUserDetailsFailure() {
        if (changeUsernameView != null) {
            changeUsernameView.userDetailsFailure();
        }
    }

    @Override
    public void userDetailsSuccess(UserModel model) {
        if (changeUsernameView != null) {
            changeUsernameView.populateUserDetails(model);
        }
    }

    @Override
    public void onUserApiError(String errorMessage, int error_code) {
        if (changeUsernameView != null) {
            changeUsernameView.userDetailsFailure();
        }
    }
}
