/*
 * Callbacks reporting splash-time resource and version fetches, plus errors.
 */
package com.alvonia.wovo.view;

public interface ISplashScreenView {
    void onGetResources(Boolean success);
    void onGetResourcesVersion(Boolean success);
    void onError(String errorMessage);
}
