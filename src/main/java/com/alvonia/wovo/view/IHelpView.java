/*
 * Callbacks for a help list of FAQModel entries that show or reload the list, report errors with a
 * request code, and toggle progress.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.FAQModel;

import java.util.ArrayList;

public interface IHelpView {
    void showHelpList(ArrayList<FAQModel> faQModels);

    void reloadRecyclerView(ArrayList<FAQModel> faQModels);

    void onError(String message, int requestCode);

    void setProgressBarVisibility(int visibility);
}
