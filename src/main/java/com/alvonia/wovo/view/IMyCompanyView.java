/*
 * Callbacks for a company documents screen that show documents, report errors, toggle progress,
 * and handle permission prompts.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.MyCompanyModel;
import com.alvonia.wovo.util.PermissionType;

import java.util.ArrayList;

public interface IMyCompanyView {
    void onSetprogressbarVisibility(int visibility);

    /**
     * This is the interface's only value-returning method; the caller asks the view whether to
     * show a rationale for the given permission string.
     */
    boolean shouldShowPermissionRationale(String permission);

    void showMyCompanyDocuments(ArrayList<MyCompanyModel> myCompanies);

    void onError(String errorMessage, int requestCode);

    void showPermissionDialog(PermissionType permissionType, boolean flag);
}
