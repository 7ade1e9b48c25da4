/*
 * Callbacks for reporting a problem that confirm submission, report errors, and toggle progress.
 */
package com.alvonia.wovo.view;

public interface IReportProblemView {
    void setProgressBarVisibility(int visibility);

    void reportSubmitted();

    void onError(String message);

    /**
     * The failed call type is passed as a String.
     */
    void onServerError(String networkCallType);

    void onConnectionFailedError(String errorMessage);
}
