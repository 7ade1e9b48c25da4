/*
 * Callbacks reporting the outcome of setting a new password, plus progress visibility.
 */
package com.alvonia.wovo.view;

public interface INewPasswordView {
    void onSuccesfull();
    void onFailure(String errorMessage);
    void onSetProgressBarVisibility(int visibility);
}
