/*
 * Callbacks for a home screen that show broadcast items and menu modules, report company data or
 * its failure, raise emergency or safety prompts, and return to login.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.CompanyModulesModel;
import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;
import java.util.HashMap;

public interface IHomePageView {
    void onSetProgressBarVisibility(int visibility);
    void showBroadCastItems(ArrayList<CompanyPostModel> broadcastItems);
    void onError(String errorMessage, int requestCode);
    void setDeleteButton(boolean visibility);
    /**
     * The case id arrives as a String, alongside the same module array type that showMenuItems
     * takes.
     */
    void showNotificationBadge(String caseId, CompanyModulesModel[] modules);
    void showMenuItems(CompanyModulesModel[] modules);
    void onCompanyAPISuccess(CompanyModel companyModel);
    void onCompanyFailure();
    void showEmergencyPopup(String message, HashMap<String, String> values);
    /**
     * Takes two ids as Strings and a company module id as an int.
     */
    void displayAreyouSafe(String selfID, String colleagueID, int companyModuleID);
    void startLoginScreen();
}
