/*
 * Declares the contract for the connect list screen's presenter. Request methods such as
 * getConnectListData, deleteCases, caseClosedSurveyRate and retryNetworkforCase sit beside
 * callbacks that report outcomes: onLoadCompleted with a status and list, onError, onServerError,
 * onCaseRatingSuccess and onCaseratingError.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.content.Intent;

import com.alvonia.wovo.model.ConnectMainViewModel;

import java.util.ArrayList;

import org.json.JSONArray;

public interface IGetConnectMainDataPresenter {
    void getConnectListData(String tabType);

    void onLoadCompleted(int status, ArrayList<ConnectMainViewModel> connectItems);

    void onNewMessageFABClick();

    void onDestroy();

    void onError(String errorString,int errorCode);

    void onServerError(Context context, String errorString);

    void showCaseClosedPopup();

    /**
     * Both survey answers travel as int codes, whose meaning is fixed by the implementation.
     */
    void caseClosedSurveyRate(int isEnjoyingWOVO, int reason);

    void showConnectionFailedError(Context context, String errorString);

    void onCaseRatingSuccess();

    void onFavButtonClicked();

    void onCaseratingError();

    void onBackFromMessage(int requestCode, int resultCode, Intent data);

    void deleteCases(JSONArray casesToDelete);

    void retryNetworkforCase();
}
