/*
 * Callbacks for an FAQ screen that show or reload FAQ entries, report errors with a request code,
 * and toggle progress.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.FAQModel;

import java.util.ArrayList;

public interface IFaqView {
    void showFAQs(ArrayList<FAQModel> faQModels);
    /**
     * This overload takes category and topic string lists instead of FAQModel objects.
     */
    void showFAQs(ArrayList<String> categories, ArrayList<String> topics);
    void onError(String message, int requestCode);
    void onSetProgressBarVisibility(int visibility);
    void reloadRecyclerView(ArrayList<FAQModel> faQModels);
}
