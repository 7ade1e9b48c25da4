/*
 * Contract between the broadcast and newsletter screens and their presenter: the view asks for the
 * latest broadcast, a single newsletter or a search, and the model answers through success,
 * failure and onError callbacks. onError carries a BROADCAST_CALL_TYPE while onNetworkFailedRetry
 * takes no arguments, so an implementation must remember the failed call itself.
 */
package com.alvonia.wovo.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.alvonia.wovo.activities.BroadcastFragment;
import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public interface IBroadcastPresenter {

    void setProgressBarVisibility(int visibility);

    void getLatestBroadcast();

    void onBroadcastSuccess(ArrayList<CompanyPostModel> companyPostModel);

    void onError(String broadcastErrorMessage, int requestCode, BroadcastPresenter.BROADCAST_CALL_TYPE callType);

    void onNetworkFailedExpired(AppCompatActivity broadcastActivity, String message);

    /**
     * Overload of the network-failure dialog for screens hosted in a fragment rather than an
     * activity.
     */
    void onNetworkFailedExpired(BroadcastFragment fragment, String message);

    void onNetworkFailedRetry();

    void onNewsLetterSearchFailure();

    void onNewsLetterFailure();

    void onNewsLetterSearchSuccess(ArrayList<CompanyPostModel> searchlist);

    void searchNews(String querySearch, ArrayList<CompanyPostModel> newsList);

    void getSingleNewsLetter(int newsLetterId);

    void onSingleNewsLetterSuccess(ArrayList<CompanyPostModel> companyPostModels);

    void onSingleNewsLetterError();
}
