/*
 * Backs the home screen: it builds the eight-module menu from a company's module list, keeps
 * per-module notification badges, and runs the are-you-safe, emergency contact, broadcast,
 * sign-out and reset flows through HomeModel, SettingsModel and DbUtil. Each request stores its
 * arguments, and on failure onError stores a HOME_CALL_TYPE so onNetworkFailedRetry can repeat the
 * same request. Sign-out and reset first show a confirmation dialog and record settings_call_type,
 * which onHandlePositiveAction reads to choose the action. showMenuItems must run before the badge
 * methods, because the module entries are null until then.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.CompanyModulesModel;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.model.HomeModel;
import com.alvonia.wovo.model.SettingsModel;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.IHomePageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenterImpl implements IHomePagePresenter {
    /**
     * Eight slots, one per home module, in the order set by initDefaultMenu; the no-argument
     * constructor leaves this null.
     */
    CompanyModulesModel[] modulesModel;
    HomeModel homeModel;
    IHomePageView view;
    /**
     * Application context taken when the presenter is created; used only to load the module
     * drawables.
     */
    Context context = WovoApplication.getInstance().getContext();
    private int companyPostId;
    private int postId;
    private boolean safe;
    /**
     * home_call_type records the request that last failed, for retry; settings_call_type records
     * which confirmation dialog was opened. Keeping them apart means a network error cannot change
     * what a confirmed dialog does.
     */
    private HOME_CALL_TYPE home_call_type, settings_call_type;
    private String headerText = "";
    private Context activityContext;

    public HomePresenterImpl(IHomePageView view) {
        modulesModel = new CompanyModulesModel[8];
        homeModel = new HomeModel(this);
        this.view = view;
    }

    /**
     * Without a view, only onSetProgressBarVisibility guards against null; other methods that
     * reach the view need the one-argument constructor.
     */
    public HomePresenterImpl() {
        homeModel = new HomeModel(this);
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if (view != null) {
            view.onSetProgressBarVisibility(visibility);
        }

    }

    @Override
    public void processInAppNotification(String notificationGroup, int companyPostID) {

        // The group is compared case-insensitively; an are-you-safe notification fetches that
        // post, while any other group sets the matching module's badge to 1 rather than adding to
        // it.
        if (notificationGroup.equalsIgnoreCase("areyousafe")) {
            getAreYouSafeMessage(companyPostID);
        } else {
            int index = getHomeIndex(notificationGroup);
            modulesModel[index].setNotifcationCount(1);
            view.showNotificationBadge(notificationGroup, modulesModel);
        }
    }

    @Override
    public void clearNotificationBadge(String notificationGroup) {
        // Uses the same name lookup as processInAppNotification, so an unknown group clears the
        // first module's badge.
        int index = getHomeIndex(notificationGroup);
        modulesModel[index].clearNotification();
        view.showNotificationBadge(notificationGroup, modulesModel);
    }

    @Override
    public void showMenuItems(CompanyModel model) {
        initDefaultMenu(model);
    }

    @Override
    public void showEmergencyContactsNotSafe(String nBody) {
        // Saved so the popup header and a retry of this request both use the same text.
        headerText = nBody;
        homeModel.getEmergencyDetails();

        onSetProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onEmergencyContactSuccess(String response) {
        HashMap<String, String> emergencyDetails = new HashMap<>();

        try {
            // Expects an array of objects with name and emergencyInfo; a repeated name keeps its
            // last value, and the HashMap does not keep the server order. Example: two entries
            // named A with info 1 and then 2 leave {A=2}.
            JSONArray responseArray = new JSONArray(response);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject arrayObject = responseArray.getJSONObject(i);
                emergencyDetails.put(arrayObject.getString("name"), arrayObject.getString("emergencyInfo"));
            }
            view.showEmergencyPopup(headerText, emergencyDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the progress bar is hidden even when parsing fails and no popup is
        // shown.
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void getAllBroadcast() {
        homeModel.getAllBroadcast();
        onSetProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void onGetBroadcastSuccess(ArrayList<CompanyPostModel> response) {
        view.showBroadCastItems(response);
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onGetBroadcastError() {
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(String message, int statusCode, HOME_CALL_TYPE home_call_type) {
        this.home_call_type = home_call_type;
        view.onError(message, statusCode);
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkFailedExpired(HomeActivity homeActivity, String message) {
        new DialogUtility().onNetworkFailed(this, homeActivity, message);
    }

    @Override
    public void onNetworkFailedRetry() {
        // CALL_TYPE_GET_COMPANY, CALL_TYPE_RESETAPP, or no recorded error at all, leads to no
        // retry.
        if (home_call_type == HOME_CALL_TYPE.CALL_TYPE_BROADCAST) {
            getAllBroadcast();
        } else if (home_call_type == HOME_CALL_TYPE.CALL_TYPE_GET_EMERGENCY_CONTACTS) {
            showEmergencyContactsNotSafe(headerText);
        } else if (home_call_type == HOME_CALL_TYPE.CALL_TYPE_GET_AREYOUSAFE_INFO) {
            getAreYouSafeMessage(companyPostId);
        } else if (home_call_type == HOME_CALL_TYPE.CALL_TYPE_NOT_SAFE) {
            callNotSafeAPI(postId, safe);
        } else if (home_call_type == HOME_CALL_TYPE.CALL_TYPE_SIGNOUT) {
            onSignOutApp();
        }
    }

    @Override
    public void onGetAreYouSafeSuccess(ArrayList<CompanyPostModel> areYouSafeModels) {

        // Only the first post is shown, so the list must not be empty.
        view.displayAreyouSafe(areYouSafeModels.get(0).getPostContent(), areYouSafeModels.get(0).getPostTitle(), areYouSafeModels.get(0).getCompanyPostID());

        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onGetAreYouSafeFailure() {
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void getAreYouSafeMessage(int companyPostId) {
        // Stored before the request so a retry after a failure asks for the same post.
        this.companyPostId = companyPostId;
        homeModel.getAreYouSafeInfo(companyPostId);
        onSetProgressBarVisibility(View.VISIBLE);
    }

    @Override
    public void callNotSafeAPI(int postID, boolean isSafe) {
        // Both arguments are kept so onNetworkFailedRetry can resend the same answer.
        postId = postID;
        safe = isSafe;
        onSetProgressBarVisibility(View.VISIBLE);
        homeModel.callNotSafeAPI(postID, isSafe);
    }

    @Override
    public void onEmergencyFailure() {
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void areYouSaferesponseSuccesful() {
        onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void getCompanyDetails(String token) {
        homeModel.getCompany(token);
    }

    @Override
    public void onCompanyFailure() {
        view.onCompanyFailure();
    }

    @Override
    public void onCompanySuccess(CompanyModel companyModel) {
        view.onCompanyAPISuccess(companyModel);
    }

    @Override
    public void disabledMenuItems() {
    }

    @Override
    public void resetApp(Context activityContext) {
        // Kept for onHandlePositiveAction, which runs the reset with this context once confirmed.
        this.activityContext = activityContext;
        settings_call_type = HOME_CALL_TYPE.CALL_TYPE_RESETAPP;
        new DialogUtility().callConfirmActionDialog(this, activityContext, ResourceUtility.getString("resetTxt", "Do you want to reset the application"));
    }

    @Override
    public void onHandlePositiveAction() {
        if (settings_call_type == HOME_CALL_TYPE.CALL_TYPE_SIGNOUT) {
            onSignOutApp();
        } else if (settings_call_type == HOME_CALL_TYPE.CALL_TYPE_RESETAPP) {
            onResetApp(activityContext);
        }
    }

    @Override
    public void onSignoutHandle(HomeActivity activity) {
        settings_call_type = HOME_CALL_TYPE.CALL_TYPE_SIGNOUT;
        new DialogUtility().callConfirmActionDialog(this, activity, ResourceUtility.getString("signoutConfirmationTxt", "Do you want to sign out"));
    }

    @Override
    public void onSignoutSuccess() {
        view.onSetProgressBarVisibility(View.INVISIBLE);
        // Each flag is written through its own editor and applied asynchronously; the two login
        // flags are cleared, NEWLOGIN is set, and the global token and stored state are reset
        // before the login screen opens.
        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("logged", false).apply();
        sharedPreferences.edit().putBoolean("is_currently_logged", false).apply();
        sharedPreferences.edit().putBoolean("NEWLOGIN", true).apply();
        Config.TOKEN = "";
        StorageUtils.getInstance().resetState();
        view.startLoginScreen();
        // The biometric opt-in key is removed from the same preferences file after the login
        // screen is started.
        WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().remove("biometric_login_opted").apply();
    }

    private void onSignOutApp() {
        view.onSetProgressBarVisibility(View.VISIBLE);
        SettingsModel settingsModel = new SettingsModel(this);
        settingsModel.signOutApp();
    }

    private void onResetApp(Context activityContext) {
        DbUtil dbUtil = new DbUtil(WovoApplication.getInstance().getContext());
        dbUtil.resetApplication(activityContext);
    }

    private void initDefaultMenu(CompanyModel model) {
        // The three arrays are parallel and each holds eight entries to match modulesModel; index
        // i ties a localized display name to a fixed claim key and a drawable, so a new module
        // must be added to all three and to the array size.
        String[] names = new String[]{ResourceUtility.getString("connectTxt", "Connect"), ResourceUtility.getString("newsletterTxt", "Newsletter"), ResourceUtility.getString("surveyTxt", "Survey"),
                ResourceUtility.getString("calendarTxt", "Calendar"), ResourceUtility.getString("myCompanyTxt", "My Company"), ResourceUtility.getString("settings", "Settings"), ResourceUtility.getString("payslipsTxt", "Payslips"),ResourceUtility.getString("eLearningTxt", "e Learning")};
        String[] claimtypes = new String[]{"Connect", "Newsletter", "Survey", "Calendar", "MyCompany", "Settings", "Payslip", "ELearning"};
        int[] claim_image = new int[]{R.drawable.sample_connect, R.drawable.sample_newsletter, R.drawable.sample_survey, R.drawable.sample_calendar,
                R.drawable.sample_my_company, R.drawable.sample_settings, R.drawable.sample_payslips,R.drawable.sample_elearning};

        for (int i = 0; i < modulesModel.length; i++) {
            modulesModel[i] = new CompanyModulesModel();
            modulesModel[i].setModuleName(names[i]);
            modulesModel[i].setClaimName(claimtypes[i]);
            // Every module starts disabled; showProcessedMenu enables the ones the company grants.
            modulesModel[i].setEnabled(false);
            modulesModel[i].setModuleImage(context.getResources().getDrawable(claim_image[i]));
        }
        showProcessedMenu(modulesModel, model);
    }


    private int getHomeIndex(String notificationGroup) {
        int index = 0;
        // Matches against the localized display name, not the claim key, and falls back to index 0
        // when nothing matches. Example: if the Connect name resolves to "Connect", group
        // "CONNECT" gives index 0, and so does an unknown group.
        for (int j = 0; j < modulesModel.length; j++) {

            if (notificationGroup.equalsIgnoreCase(modulesModel[j].getModuleName())) {
                index = j;
                break;
            }

        }
        return index;
    }

    private void showProcessedMenu(CompanyModulesModel[] modulesModels, CompanyModel model) {
        try {
            // For each module, every server entry with the same claim key enables it and sets its
            // badge, so with duplicate keys the last badge wins. Example:
            // [{"claimName":"Survey","badge":3}] enables Survey with badge 3, plus Settings, and
            // leaves the rest disabled unless ENABLE_ALL_APP_MODULES is set.
            JSONArray menuListArray = new JSONArray(model.getModule());
            for (int i = 0; i < modulesModels.length; i++) {
                for (int j = 0; j < menuListArray.length(); j++) {
                    JSONObject modelObject = menuListArray.getJSONObject(j);
                    if (modelObject.getString("claimName").equals(modulesModels[i].getClaimName())) {
                        modulesModels[i].setEnabled(true);
                        modulesModels[i].setNotifcationCount(modelObject.getInt("badge"));
                    }
                }
                if (Config.ENABLE_ALL_APP_MODULES) {
                    modulesModels[i].setEnabled(true);
                }
                if (modulesModels[i].getClaimName().equalsIgnoreCase("Settings")) {
                    modulesModels[i].setEnabled(true);
                }
            }

            view.showMenuItems(modulesModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a failed request for retry or a pending confirmation dialog; neither dispatcher acts
     * on CALL_TYPE_GET_COMPANY.
     */
    public enum HOME_CALL_TYPE {
        CALL_TYPE_BROADCAST,
        CALL_TYPE_GET_EMERGENCY_CONTACTS,
        CALL_TYPE_NOT_SAFE,
        CALL_TYPE_GET_AREYOUSAFE_INFO,
        CALL_TYPE_GET_COMPANY,
        CALL_TYPE_SIGNOUT,
        CALL_TYPE_RESETAPP,
    }
}
