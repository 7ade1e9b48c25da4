/*
 * Declares the login screen presenter. LoginPresenterImpl implements it by sending credentials and
 * language choices to models and turning their callbacks into view updates.
 */
package com.alvonia.wovo.presenter;

import android.app.AlertDialog;
import android.content.Context;

import com.alvonia.wovo.activities.LoginActivity;

import org.json.JSONObject;

public interface ILoginPresenter {
    void clear();
    void doLogin(String companyCode, String name, String password);

    void fetchLanguage(Context context);

    void onLanguageFetchSuccess(JSONObject object);

    void updateLanguage(String language_name,String language_id);

    void emptyDataError();

    void onDestroy();

    /**
     * In LoginPresenterImpl, result 1 reports success and 0 failure. Any other value only hides
     * progress and re-enables the button.
     */
    void onLoginResult(int result,String message,String error_code);

    /**
     * LoginPresenterImpl treats errorcode 1 as a connection failure and any other value as a
     * generic error.
     */
    void onError(String message,int errorcode);

    void onConnectionFailed(LoginActivity login, String errorString);

    void onConnectionFailedRetry(AlertDialog errorDialog);

    void onLanguageChanged(boolean status);

    void onResourceCompleted(boolean b);

    void setProgressBarVisiblity(int visiblity);
    void setLoginButtonEnabled(boolean enabled);
}
