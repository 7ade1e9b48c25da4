/*
 * Asks the view to open a survey at a full URL.
 */
package com.alvonia.wovo.view;

public interface ISurveyMainView {
    void openSingleSurveyUrl(String fullUrl);
}
