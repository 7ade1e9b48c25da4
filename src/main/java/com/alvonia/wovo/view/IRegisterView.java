/*
 * Callbacks for registration that report success, progress, and a range of rejection states such
 * as already registered, deleted, invalid company or employee, and bad phone format.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanySettingsModel;

public interface IRegisterView {
    void onSetProgressBarVisibility(int visibility);

    void onConnectionFailedError(String errorMessage);

    void registrationSuccesful(boolean success, String username);

    void setRegisterButtonEnabled(boolean enable);

    void isAlreadyRegistered();

    void isDeletedUser();

    void isUnRegisteredUser();

    void showInvalidPhoneFormat();

    void showRegistrationNotAllowed();

    void invalidCompany();

    void invalidEmployee();

    void employeeIdExists();

    /**
     * The interface's only value-returning method, it lets the caller ask the view whether the
     * password and its repeat pass the password rule.
     */
    boolean isValidPasswordRule(String password, String passwordRepeat);

    void showRegistrationScreen(CompanySettingsModel settings);

    void displayContactScreen(String date);

    /**
     * Receives a company registration id as a String.
     */
    void deletedUserRegistration(String companyRegistrationId);

    void isOTPValidateUser(String phone);
}
