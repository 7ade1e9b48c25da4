/*
 * Declares the newsletter presenter: list newsletters fully or by page, open one by id, search a
 * supplied list, and report results and network failures.
 */
package com.alvonia.wovo.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.alvonia.wovo.activities.NewsLetterFragment;
import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public interface INewsLetterPresenter {
    void onNewsLetterSuccess(ArrayList<CompanyPostModel> ewsLetterResponse);
    void onSingleNewsLetterError();
    void onNewsLetterFailure();
    /**
     * Errors are tagged with NewsLetterPresenter's call-type enum.
     */
    void onError(String errorString ,int errorCode,NewsLetterPresenter.NEWSLETTER_CALL_TYPE newsLetterCallType);
    void setProgressBarVisibility(int visibility);
    /**
     * Searches the list passed in rather than fetching again.
     */
    void searchNews(String newsLetterSearchText,ArrayList<CompanyPostModel> ewsLetterResponse);
    void getLatestNewsLetter();
    /**
     * Pages are requested by start index and item count.
     */
    void getLatestNewsLetterByPage(int start,int count);
    void onSingleNewsLetterSuccess(ArrayList<CompanyPostModel> posts);

    void getSingleNewsLetter(int newsLetterId);

    void onNewsLetterSearchSuccess(ArrayList<CompanyPostModel> newsLetterResponse);

    void onNewsLetterSearchFailure();
    void onNetworkFailedExpired(AppCompatActivity appCompatActivity, String errorString);
    /**
     * This overload takes the fragment instead of an activity, so both hosts can show the expiry
     * handling.
     */
    void onNetworkFailedExpired(NewsLetterFragment newsLetterFragment, String errorString);
    void onNetworkFailedRetry();

    /**
     * Resets paging state so the next load starts again from the first page.
     */
    void resetPageIndicesForReload();
}
