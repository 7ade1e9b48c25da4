package com.alvonia.wovo.presenter;

import com.alvonia.wovo.activities.WelcomeActivity;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.UserModel;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Declares the welcome screen presenter. It fetches company details and encryption keys, validates
 * an employee ID and company code for a new device, exposes the device token, and closes the
 * database.
 */
public interface IWelcomePresenter {
    void onSuccess(CompanyModel companyModel);
    void onFailure();
    void onUserSuccess(UserModel userModel);
    void requestCompanyDetails();
    /**
     * The call type comes from WelcomePresenterImpl and identifies the failing request.
     */
    void onError(String errorString ,int errorCode,WelcomePresenterImpl.CALL_TYPE callType);
    void onNetworkRetry(WelcomeActivity welcomeActivity, String errorString);
    void validateEmpIdCompCode(String employeeId,String buildCode,String company_code);
    /**
     * Returns the token as a String; the other members return nothing.
     */
    String getDeviceToken();
    void getEncryptKeys();
    void onEncryptKeySuccess(JSONObject jsonObj);

    void onEncryptKeyFailure();

    void onNewDeviceValidationSuccess(UserModel userModel);

    void onNewDeviceValidateError(String errorString);

    void onNewDeviceUserValidateFailure(String errorString);

    void onNetworkFailedRetry();

    /**
     * Takes the SQLCipher database handle to close.
     */
    void closeDB(SQLiteDatabase wovoDatabase);
}
