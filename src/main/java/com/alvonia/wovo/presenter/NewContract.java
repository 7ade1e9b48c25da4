/*
 * Groups the contracts for login, registration, PIN validation, profile management and a generic
 * JSON-result view, each as a nested interface. Members of an interface are implicitly public, and
 * member interfaces are implicitly static, so each one can be referenced from anywhere as, for
 * example, NewContract.LoginPresenter.
 */
package com.alvonia.wovo.presenter;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface NewContract {

    interface LoginPresenter {
        void getCompany(String email);

        void getEmployee(String employeeId, String companyCode);

        void getForgotPinQuestion(String companyCode, String employeeId);

        void loginUser(String employeeCode, String companyCode, long questionId);

        void updatePin(String pin, String serviceName, String companyCode);

    }

    interface RegistrationPresenter {

        void validateCompany(String companyCode);

        void validateEmployeeID(String tenantID, String employeeId, String Pin);

        void fetchLanguages();

        void getSecurityQuestions(String id);

        void getAvatars();

        void registerUser(JSONObject inputData);

        void callSwitchDeviceAPI(String mobileNumber, String verificationCode);

        void onLanguageChanged(boolean loggedIn, Context context);

        void setSelectedLanguageID(String it);

    }

    /**
     * The explicit public modifier here has the same effect as the implicit default on the other
     * nested interfaces.
     */
    public interface ValidatePin {
        void validatePin(int type, String selectedPin);
    }

    /**
     * Inside NewContract, "View" refers to this interface, not android.view.View. Results arrive
     * as a raw JSONObject, and failures as a message plus a numeric code.
     */
    interface View {
        void onSuccess(JSONObject result);

        void onError(String errorMessage, int errorCode);

        void setProgressBarVisibility(int visibility);
    }

    interface ProfilePresenter {
        void logoutUser(Activity activityName);
        void getAvatars();
        void getSecurityQuestions(String id);
        void updateUserAvatar(Context mContext, String fileName, String extractedString);
        void updateSecurityQuestion(Context mContext, int questionId, String answer, String questionText);
        void updatePin(Context mContext, int operationType, String pin);
        void getLanguage(Context context);
        void updateProfileLng(String id);
        void onLanguageChanged(boolean isChanged, Context context);
        void getUserDetails();
        void deleteAccount(Activity activityName);
        void getTimeZones();
    }
}
