package com.alvonia.wovo.presenter;

import android.view.View;

import com.alvonia.wovo.model.OTPModel;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IOTPView;

public class OTPPresenterImpl implements IOTPPresenter
{

    /** The view. */
    private IOTPView view;

    /** The model. */
    OTPModel model;

    String passCode;
    String userID;

    /**
     * The pass code and user ID go to the model, which uses them for the request and resend calls.
     */
    public OTPPresenterImpl(IOTPView iotpView,String passCode,String userID)
    {
        this.view = iotpView;
        this.passCode = passCode;
        this.userID = userID;
        model = new OTPModel(this,passCode,userID);
    }

    @Override
    public void validateOTP()
    {
        // hit the API
        model.callRequestOTPAPI();
        view.setProgressBarVisibility(View.VISIBLE);
        //start the OTP Timer
        view.setOTPTimer();
    }

    @Override
    public void onSuccess(boolean isValid)
    {
        // A response that came back but is invalid is shown as an incorrect code, not as a network
        // error.
        if(isValid)
        {
            view.onSuccess();
        }
        else
        {
            view.onFailure(ResourceUtility.getString("incorrectOtp", "The verification code is incorrect"));
        }
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailure(String message)
    {
        view.onFailure(message);
        setProgressBarVisibility(View.INVISIBLE);

    }

    /**
     * This method is called to resend the OTP
     */
    @Override
    public void onResendOTP()
    {
        // This does not show the progress bar; onResendSuccess is the only feedback.
        model.callResendOTPAPI();
    }

    /**
     * sets the visibility of the progress bar.
     * @param visiblity the visibility value
     */
    @Override
    public void setProgressBarVisibility(int visiblity)
    {
        view.setProgressBarVisibility(visiblity);
    }

    /**
     * This method will get triggered when the OTP has been resent successfully.
     */
    @Override
    public void onResendSuccess()
    {
        view.onResendOTPSuccess();
    }
}
