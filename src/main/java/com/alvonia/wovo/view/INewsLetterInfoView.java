/*
 * Callbacks for showing one newsletter, toggling progress and reporting errors with a request
 * code.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public interface INewsLetterInfoView {
    void showSingleNewsletter(ArrayList<CompanyPostModel> newsletterItem);
    void onSetProgressBarVisibility(int visibility);
    void onError(String errorMessage, int requestCode);
}
