/*
 * Callbacks for settings that report resource and language downloads, set the language, toggle
 * progress, report errors, and return to login.
 */
package com.alvonia.wovo.view;

public interface ISettingsView {
    /**
     * The result is a boxed Boolean, which may be null.
     */
    void onGetResourcesVersion(Boolean success);

    void onGetLanguageResources(Boolean success);

    void startLoginScreen();

    void setSettingsLanguage(String language);

    void setProgressBarVisibility(int visibility);

    void onError(String errorMessage, int requestCode);

    void setLanguageChangedEvent(boolean isEvent);
}
