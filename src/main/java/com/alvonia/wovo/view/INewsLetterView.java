/*
 * Callbacks for a paged newsletter list that show, reload or append CompanyPostModel items, toggle
 * progress, and report errors with a request code.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public interface INewsLetterView {
    void showNewsletterItems(ArrayList<CompanyPostModel> newsletterItems);
    void onSetProgressBarVisibility(int visibility);
    void onError(String errorMessage, int requestCode);
    void reloadRecyclerView(ArrayList<CompanyPostModel> newsletterItems);
    /**
     * The appended items come with a boolean flag that is passed through unchanged.
     */
    void loadMoreNewsLatter(ArrayList<CompanyPostModel> newsletterItems, boolean isFullyLoaded);
}
