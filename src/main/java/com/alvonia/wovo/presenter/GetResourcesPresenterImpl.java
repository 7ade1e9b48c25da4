/*
 * Relays the result of a resource version check from ResourcesModel to the splash screen view;
 * checkResourceVersion creates the model with this presenter, and the result comes back through
 * onResourcesCompleted.
 */
package com.alvonia.wovo.presenter;

import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.view.ISplashScreenView;

public class GetResourcesPresenterImpl implements IGetResourcesPresenter {
    ResourcesModel resourcesModel;
    private ISplashScreenView view;

    public GetResourcesPresenterImpl(ISplashScreenView view) {

        this.view = view;
    }

    @Override
    public void getResources(String timeZone, String language) {


    }

    @Override
    public void onResourcesCompleted(int requestCode, String requestVersion) {
        // Only request code 1 counts as success; for any other code the second argument goes to
        // the view as the error message.
        if (requestCode == 1) {
            view.onGetResources(true);
        } else {
           view.onError(requestVersion);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void checkResourceVersion(String timeZone, String language) {
        resourcesModel = new ResourcesModel( timeZone,  language, this);
    }
}
