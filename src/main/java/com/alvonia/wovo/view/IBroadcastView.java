/*
 * Callbacks through which a broadcast screen is told to show, reload or append company posts,
 * toggle its progress bar, or report an error with a request code.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public interface IBroadcastView {
    void onSetProgressBarVisibility(int visibility);
    void onError(String message, int requestCode);
    void showBroadcastItems(ArrayList<CompanyPostModel> broadcastItems);
    void reloadRecyclerView(ArrayList<CompanyPostModel> broadcastItems);
    void loadMoreNewsLatter(ArrayList<CompanyPostModel> broadcastItems, boolean isFullyLoaded);
}
