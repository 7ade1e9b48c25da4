/*
 * Callbacks for security questions during registration that enable the button, update the
 * questions, report registration states and errors, and launch account creation.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.SecurityQuestionsModel;
import com.alvonia.wovo.model.UserModel;

import java.util.ArrayList;

public interface ISecurityQuestionView {
    void setButtonEnabled(boolean enable);

    void onError();

    void launchAccountCreationScreen(UserModel userModel);

    void showRegistrationNotAllowed();

    void updateSecurityQuestions(ArrayList<SecurityQuestionsModel> newQuestions);

    void securityQuestionsUpdateError();

    void isAlreadyRegistered();

    void isUnRegisteredUser();

    void showInvalidPhoneFormat();

    /**
     * Passes a success flag together with the UserModel.
     */
    void registrationSuccesful(boolean success, UserModel userModel);

    void isDeletedUser();
}
