/*
 * Declares the home screen presenter. It covers company details and menu state, the are-you-safe
 * prompt and not-safe reporting, broadcasts, notification badges, emergency contacts and sign-out.
 * Most requests have matching success and failure callbacks, and network errors are routed through
 * onError and onNetworkFailedExpired.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public interface IHomePagePresenter {
    void getCompanyDetails(String companyCode);
    void onSignoutHandle(HomeActivity homeActivity);
    void onCompanySuccess(CompanyModel model);
    void onCompanyFailure();
    /**
     * The call-type argument comes from HomePresenterImpl and says which request failed.
     */
    void onError(String errorString, int errorCode,
                 com.alvonia.wovo.presenter.HomePresenterImpl.HOME_CALL_TYPE homeCallType);

    void clearNotificationBadge(String badge_type);

    void areYouSaferesponseSuccesful();


    /**
     * Takes the user's response as an int code and a flag for whether it is a report.
     */
    void callNotSafeAPI(int UserResponse, boolean IsUserReport);

    void showMenuItems(CompanyModel model);

    void disabledMenuItems();

    void getAreYouSafeMessage(int statusId);

    void onGetAreYouSafeSuccess(ArrayList<CompanyPostModel> postItems);

    void onGetAreYouSafeFailure();

    void onSignoutSuccess();

    void resetApp(Context context);

    void getAllBroadcast();

    void onGetBroadcastSuccess(ArrayList<CompanyPostModel> data);

    void onGetBroadcastError();

    void onNetworkFailedExpired(HomeActivity homeActivityContext, String errorString);

    void onSetProgressBarVisibility(int visibility);

    void onHandlePositiveAction();

    void onEmergencyContactSuccess(String contactJsonString);

    public void onNetworkFailedRetry();
    void onEmergencyFailure();

    /**
     * Emergency contacts are passed as a raw JSON string, left for the implementation to parse.
     */
    void showEmergencyContactsNotSafe(String contactJsonString);

    void processInAppNotification(String json, int status);
}
