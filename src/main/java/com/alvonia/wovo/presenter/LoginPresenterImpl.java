/*
 * Sits between the login view and its models. Credentials go to LoginModel, a language choice goes
 * to ResourcesModel, and their callbacks become view updates such as progress, button state,
 * errors, refresh and the welcome screen. A typical flow runs fetchLanguage, then
 * onLanguageFetchSuccess shows the options, then updateLanguage. Login runs doLogin, then
 * onLoginResult or onError. Shared state: mUserModel is replaced by each fetchLanguage and
 * doLogin; currentSelectedLanguageID is set in updateLanguage and stored by onLanguageChanged; the
 * view reference is cleared by onDestroy.
 */
package com.alvonia.wovo.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.LoginActivity;
import com.alvonia.wovo.model.LoginModel;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ILoginView;

import java.util.TimeZone;

import org.json.JSONObject;

public class LoginPresenterImpl implements ILoginPresenter {
    /**
     * Stays null until updateLanguage runs; onLanguageChanged persists whatever it holds.
     */
    private String currentSelectedLanguageID ;
    private LoginModel mUserModel;

    private ILoginView mILoginView;
    private Context context;

    Handler mHandler;

    public LoginPresenterImpl(ILoginView loginActivity) {
        mILoginView = loginActivity;
        this.context= context;

        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void clear() {
        mILoginView.onClearText();
    }

    @Override
    public void doLogin(String companyCode, String name, String password) {
        Boolean isAuthenticated = true;

        // An empty field re-enables the button through emptyDataError without showing progress.
        if (name.isEmpty() || password.isEmpty()){
            emptyDataError();
        }else {

            mUserModel = new LoginModel(name, password, this);

            // The user key joins company code and name with an underscore, for example "ABC" and
            // "jdoe" give "ABC_jdoe".
            mUserModel.checkUserValidity(companyCode+"_"+name,password);
            setProgressBarVisiblity(View.VISIBLE);
            setLoginButtonEnabled(false);
        }

    }
    @Override
    public void setProgressBarVisiblity(int visiblity) {
        mILoginView.onSetProgressBarVisibility(visiblity);
    }

    @Override
    public void setLoginButtonEnabled(boolean b) {
        mILoginView.onSetLoginButtonEnabled(b);
    }

    @Override
    public void emptyDataError() {
        mILoginView.onEmptyInputDataError();
        setLoginButtonEnabled(true);
    }

    @Override
    public void onDestroy() {
        // After this, every method that touches the view must not be called, since each
        // dereferences mILoginView directly.
        mILoginView = null;
    }

    @Override
    public void onLoginResult(int result,String message,String error_code) {
        // Progress hides and the button re-enables for any result. A result outside 0 and 1, for
        // example 2, sends nothing else to the view.
        setProgressBarVisiblity(View.INVISIBLE);
        if (result==1) {
            mILoginView.onLoginResult(true,200,message,error_code);
        }else if (result==0){
            mILoginView.onLoginResult(false,500,message,error_code);
        }
        setLoginButtonEnabled(true);
    }
    @Override
    public void onError(String message, int errorcode) {
        if (errorcode== 1) {
            mILoginView.onConnectionfailedError(message);
        }else {
            mILoginView.onGenericError(message);
        }
        setProgressBarVisiblity(View.INVISIBLE);
        setLoginButtonEnabled(true);
    }

    @Override
    public void onConnectionFailed(LoginActivity loginActivity, String message) {
      new DialogUtility().onNetworkFailed(this,loginActivity,message);
    }

    @Override
    public void onConnectionFailedRetry(AlertDialog errorDialog) {
        errorDialog.dismiss();
    }

    @Override
    public void onLanguageChanged(boolean status) {
        // Refreshes first, then writes the ID asynchronously with apply() under
        // "current_language_id" in the "keepLogged" preferences.
        mILoginView.refreshScreen();
        WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",Context.MODE_PRIVATE)
                .edit().putString("current_language_id",currentSelectedLanguageID).apply();

    }

    @Override
    public void onResourceCompleted(boolean status) {
        if (!status){
            // The fallback text applies when the localized "GenericErrorMsg" string cannot be
            // found.
            mILoginView.onGenericError(ResourceUtility.getString("GenericErrorMsg",//NON-NLS
                    "Sorry, an error occurred while processing your request."));
        }else{
            mILoginView.launchWelcomeScreen();

        }
    }

    @Override
    public void fetchLanguage(Context context) {
       // Replaces any earlier LoginModel, passing this presenter so onLanguageFetchSuccess can be
       // called back.
       mUserModel = new LoginModel(this);
            mUserModel.fetchLanguage(context);
    }

    @Override
    public void onLanguageFetchSuccess(JSONObject object) {
       mILoginView.showLanguageOptions(object);
    }

    @Override
    public void updateLanguage(String language_name, String language_id) {

        currentSelectedLanguageID = language_id;
        // Right-to-left layout is chosen from the language name, not the ID.
        AppUtils.checkForRTLLanguage(
                WovoApplication.getInstance().getContext(), language_name);
        // The model gets the default time zone's string form and this presenter as its callback
        // target.
        ResourcesModel resourcesModel = new ResourcesModel(TimeZone.getDefault().toString(),language_name,this);
    }

    private void initUser() {
    }
}
