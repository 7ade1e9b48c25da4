/*
 * Callbacks for recovering a username that show the found name, report invalid data or errors, and
 * toggle progress.
 */
package com.alvonia.wovo.view;

public interface IForgotUserNameView {
    void onGenericError(String errorMessage);
    void onNetworkConnectionError(String errorMessage);
    void showUsername(String username);
    void setProgressBarVisibility(int visibility);
    void inValidData();
}
