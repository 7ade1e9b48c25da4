/*
 * Drives the case list screen: it shows the progress bar, asks ConnectMainViewModel for the case
 * list, and passes the returned list or a status-coded error back to the IConnectRecyclerView. The
 * model is built with this presenter, which also receives onLoadCompleted and onError. Returning
 * from a message screen with result data reloads the list, and the network-failure dialog's retry
 * goes through retryNetworkforCase.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.ConnectActivity;
import com.alvonia.wovo.model.ConnectMainViewModel;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IConnectRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConnectMainDataPresenterImpl implements IGetConnectMainDataPresenter {

    IConnectRecyclerView view;
    Map<String, String> hashMapConnect;
    String token;
    private ConnectMainViewModel model;

    public GetConnectMainDataPresenterImpl(IConnectRecyclerView connectRecyclerView, String token) {
        view = connectRecyclerView;
        this.token = token;
        hashMapConnect = new HashMap<>();
        model = new ConnectMainViewModel(this);
    }

    @Override
    public void getConnectListData(String token) {
        view.onSetProgressBarVisibility(View.VISIBLE);
        // The view must be a ConnectActivity because its context is taken through this cast; any
        // other IConnectRecyclerView implementation would throw ClassCastException here.
        model.getCaseList(((ConnectActivity) view).getContext());
    }

    @Override
    public void onLoadCompleted(int responseValue, ArrayList<ConnectMainViewModel> connectMainViewModelArrayList) {
        view.onLoad(connectMainViewModelArrayList);
        view.onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNewMessageFABClick() {
        view.launchNewMessageActivity();
    }

    @Override
    public void onError(String message, int statusCode) {
        // Status 401 shows a localized session-expired message, 1 is treated as a connection
        // failure and 500 as a server error; any other code shows nothing but still hides the
        // progress bar below.
        if (statusCode == 401) {
            view.onError(ResourceUtility.getString("sessionExpired", "Session Expired"));
        } else if (statusCode == 1) {
            view.onConnectionFailedError(message);
        }else if(statusCode==500){
            view.onServerError(message);
        }
        view.onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackFromMessage(int requestCode, int resultCode, android.content.Intent data) {
        // Request codes 1001 and 1002 both reload the case list, and only when the returning
        // screen supplied result data; a null Intent or any other code leaves the list as it is.
        if (requestCode == 1001) {
            if (data != null) {
                onReloadCase();
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                onReloadCase();
            }
        }
    }

    @Override
    public void caseClosedSurveyRate(int casseId, int position) {

    }

    @Override
    public void onFavButtonClicked() {

    }

    @Override
    public void onCaseRatingSuccess() {

    }

    @Override
    public void onCaseratingError() {

    }

    @Override
    public void showCaseClosedPopup() {

    }

    @Override
    public void showConnectionFailedError(Context context, String message) {
        new DialogUtility().onNetworkFailed(this, context, message);
    }

    @Override
    public void retryNetworkforCase() {
        // Retry reloads using the global Config.TOKEN rather than the token given to the
        // constructor.
        getConnectListData(Config.TOKEN);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onServerError(Context context,String message) {
        new DialogUtility().onNormalDialog(context,message);
    }

    @Override
    public void deleteCases(JSONArray arrayDeletedCases) {
        JSONObject object = new JSONObject();
        // If building the payload fails, the exception is only printed and the delete request is
        // still sent with whatever the object holds.
        try {
            object.put("caseIds", arrayDeletedCases);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.isToDelete();
        model.callCaseDeleteAPI(object, WovoApplication.getInstance().getContext());
    }

    private void onReloadCase() {
        // Uses the application context instead of the activity cast, so a reload does not depend
        // on the view being a ConnectActivity.
        view.onSetProgressBarVisibility(View.VISIBLE);
        model.getCaseList(WovoApplication.getInstance().getContext());
    }
}
