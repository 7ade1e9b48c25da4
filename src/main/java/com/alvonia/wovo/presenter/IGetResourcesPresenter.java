/*
 * Declares how resources are fetched or version-checked for a language name and ID, with
 * completion reported through onResourcesCompleted.
 */
package com.alvonia.wovo.presenter;

public interface IGetResourcesPresenter {
    void getResources(String current_lang,String current_lang_ID);

    void checkResourceVersion(String current_lang,String current_lang_ID);

    void onDestroy();

    void onResourcesCompleted(int status, String errorMessage);
}
