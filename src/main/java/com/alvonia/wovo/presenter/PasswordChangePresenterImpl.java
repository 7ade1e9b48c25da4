package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.model.PasswordChangeModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewPasswordView;
import com.alvonia.wovo.view.IPasswordChangeView;

/**
 * Each constructor sets a different view: the first is for the forgot-password check, and the
 * second is for submitting a new password. Callbacks that belong to the other flow would hit a
 * null view.
 */
public class PasswordChangePresenterImpl implements IPasswordChangePresenter
{

    /** The view. */
    private IPasswordChangeView view;

    private INewPasswordView newPasswordView;

    private String employeeID, companyID, userName, newPassword;

    private CALL_TYPE_PASSWORD_CHANGE type;

    public PasswordChangePresenterImpl(IPasswordChangeView forgotPasswordFragmentView, String employeeID,
                                       String inputCompanyCode, String userName)
    {
        this.view = forgotPasswordFragmentView;
        this.employeeID = employeeID;
        this.companyID = inputCompanyCode;
        this.userName = userName;
    }

    /**
     * This constructor is used for changing the password.
     *
     * @param newPasswordView the new password view
     * @param employeeID the employee ID
     * @param companyID the company ID
     * @param userName the user name
     * @param newPassword the new password
     */
    public PasswordChangePresenterImpl(INewPasswordView newPasswordView, String employeeID, String companyID, String userName, String newPassword)
    {
        this.newPasswordView = newPasswordView;
        this.employeeID = employeeID;
        this.companyID = companyID;
        this.userName = userName;
        this.newPassword = newPassword;
    }

    /**
     * This method gets called when the user Enters the details
     * like EmployeeID.
     *
     * @param employeeIDEntered the employee ID entered by the user
     */
    @Override
    public void submitForgotPasswordData(String employeeIDEntered)
    {
        // All three stored values must be non-empty before the entered ID is compared with them.
        if (employeeID.isEmpty() || companyID.isEmpty() || userName.isEmpty())
        {
            view.onEmptyData();
        }
        else
        {
            // The entered employee ID has to match the stored one, ignoring case, before any
            // request is made.
            if (!employeeIDEntered.equalsIgnoreCase(employeeID))
            {
                view.onEnterCorrectEmployeeID();
            }
            else
            {
                PasswordChangeModel passwordSubmissionModel = new PasswordChangeModel(this, employeeID, companyID, userName, true);
                passwordSubmissionModel.callForgotPasswordUserValidateAPI();
                view.onSetProgressBarVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This method will get triggered when the user validation succeeds
     * and returns the user model as the result.
     *
     * @param userModel the validated user
     */
    @Override
    public void onSuccess(UserModel userModel)
    {
        view.onSuccesfulVerification(userModel);
        view.onSetProgressBarVisibility(View.INVISIBLE);
    }

    /**
     * This method will get triggered when the user validation fails.
     *
     * @param result the failure result
     */
    @Override
    public void onFailure(String result)
    {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.onIncorrectData();
    }

    /**
     * This method is called to submit the new password to the server.
     */

    @Override
    public void submitNewPasswordData()
    {
        PasswordChangeModel model = new PasswordChangeModel(this, employeeID, companyID, this.newPassword);
        model.setUserName(this.userName);
        model.callUpdatePasswordSubmissionAPI();
        newPasswordView.onSetProgressBarVisibility(View.VISIBLE);

    }

    /**
     * This method is called when the password change is successful.
     */
    @Override
    public void onSuccessNewPassword()
    {
        newPasswordView.onSuccesfull();
        newPasswordView.onSetProgressBarVisibility(View.INVISIBLE);
    }

    /**
     * This method is called when there is any
     * failure with the password transaction.
     */
    @Override
    public void onFailureNewPassWord(String msg)
    {
        // The message passed in is ignored, and a fixed text is always shown.
        newPasswordView.onFailure(ResourceUtility.getString("empIdCompCodeIncorrect", "The employee ID or company code is incorrect"));
        newPasswordView.onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(String message, int statusCode, CALL_TYPE_PASSWORD_CHANGE callTypePasswordChange)
    {
        type = callTypePasswordChange;
        if (view != null)
        {
            if (statusCode == 401)
            {
                view.onTokenExpired(message);
            }
            else if (statusCode == 1)
            {
                view.onNetworkError(message);

            }
            view.onSetProgressBarVisibility(View.INVISIBLE);
        }
        else if (newPasswordView != null)
        {
            newPasswordView.onSetProgressBarVisibility(View.INVISIBLE);
            newPasswordView.onFailure(message);
        }

    }

    /**
     * When the session has expired, the below method will be called.
     *
     * @param context the context
     * @param message the message
     */

    @Override
    public void onTokenExpired(Context context, String message)
    {
        new DialogUtility().onRelogin(context, message, ResourceUtility.getString("Error", "Error"));
    }

    /**
     * This method is used to connect to the network again for retrying
     *
     * @param context the context
     * @param msg the message
     */
    @Override
    public void onRetryNetworkForData(Context context, String msg)
    {
        new DialogUtility().onNetworkFailed(this, context, msg);
    }

    /**
     * On network failed.
     */
    @Override
    public void onNetworkFailedRetry()
    {
        if (type == CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_VALIDATE_USER)
        {
            // Retrying uses the stored employee ID, so the match check in submitForgotPasswordData
            // always passes.
            submitForgotPasswordData(this.employeeID);
        }
        else if (type == CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_SUBMIT_NEW_PASSWORD)
        {
            submitNewPasswordData();
        }

    }

    @Override
    public void onInvalidCompanyCode()
    {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.onIncorrectData("InvalidCompanyCode");
    }

    @Override
    public void onInvalidValues()
    {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.onIncorrectData("InvalidValues");
    }

    @Override
    public void onInvalidUserName()
    {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.onIncorrectData("InvalidUserName");
    }

    @Override
    public void onInvalidEmployeeID()
    {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        view.onIncorrectData("InvalidEmployeeId");
    }

    public enum CALL_TYPE_PASSWORD_CHANGE {
        CALL_TYPE_VALIDATE_USER,
        CALL_TYPE_SUBMIT_NEW_PASSWORD,
        CALL_TYPE_SUBMIT_CHANGE_PASSWORD

    }
}
