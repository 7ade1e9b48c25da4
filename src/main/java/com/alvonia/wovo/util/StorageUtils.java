/*
 * Holds one shared object that caches the current user, company, languages, avatars, message-type
 * maps and login fields while the app runs, plus static config and release-notes JSON. getInstance
 * creates that object on its first call and returns the same one after that. resetState clears the
 * per-user data when a session ends; the static fields and the session-expiry popup flag are
 * outside it and keep their values.
 */
package com.alvonia.wovo.util;

import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.UserModel;

import java.util.HashMap;

import org.json.JSONObject;

/*
* Use this storage class to manage data that will only be saved during
* the application run time.
* */
public class StorageUtils {

    private static final String LOG_TAG = StorageUtils.class.getSimpleName();
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same fields.
     */
    private static StorageUtils sharedInstance;
    private JSONObject languages;
    private JSONObject avatarList;
    private CompanyModel companyInfo;
    private UserModel currentUser;
    private HashMap<String, String> messageTypes;
    private HashMap<String, String> messagePICTypes;
    /**
     * Static, so config, release notes and the update-popup flag live on the class itself and are
     * not cleared by resetState.
     */
    private static JSONObject configJSON;
    private static JSONObject releaseNotesJSON;
    private static boolean isUpdatePopShown;
    /**
     * Starts as null but becomes an empty string after resetState, so callers may see either value
     * when no employee is set.
     */
    private String employeeId;
    /**
     * Tracks whether the session-expiry popup is showing; resetState leaves it unchanged.
     */
    private boolean isSessionExpirePopupDisplaying = false;

    private String employeePassword = "";
    private String userName = "";

    /**
     * Not synchronized, so it relies on being called from one thread, such as the main thread.
     */
    public static StorageUtils getInstance() {

        if (sharedInstance == null) {
            sharedInstance = new StorageUtils();
        }
        return sharedInstance;
    }

    public void setLanguages(JSONObject content) {
        this.languages = content;
    }

    public JSONObject getLanguages() {
        return this.languages;
    }

    public UserModel getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserModel currentUser) {
        this.currentUser = currentUser;
    }

    public JSONObject getAvatarList() {
        return avatarList;
    }

    public void setAvatarList(JSONObject avatarList) {
        this.avatarList = avatarList;
    }

    public CompanyModel getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(CompanyModel companyInfo) {
        this.companyInfo = companyInfo;
    }

    /**
     * Clears user, company, language, avatar and message-type data to null, and the credentials
     * and name to empty strings.
     */
    public void resetState() {
        try {
            languages = null;
            avatarList = null;
            companyInfo = null;
            currentUser = null;

            messagePICTypes = null;
            messageTypes = null;
            employeePassword = "";
            employeeId = "";
            userName = "";
        }
        catch ( Exception e) {
            Logger.log(LOG_TAG, e.toString());
        }
    }

    public static void setConfigJson(JSONObject objC) {
        configJSON = objC;
    }

    public static JSONObject getConfigJSON() {
        return configJSON;
    }

    public static void setReleaseNotesJSON(JSONObject objC) {
        releaseNotesJSON = objC;
    }

    public static JSONObject getReleaseNotesJSON() {
        return releaseNotesJSON;
    }

    public static boolean isIsUpdatePopShown() {
        return isUpdatePopShown;
    }

    public static void setIsUpdatePopShown(boolean isUpdatePopShown) {
        StorageUtils.isUpdatePopShown = isUpdatePopShown;
    }

    public HashMap<String, String> getMessageTypes() {
        return messageTypes;
    }

    public void setMessageTypes(HashMap<String, String> messageTypes) {
        this.messageTypes = messageTypes;
    }

    public HashMap<String, String> getMessagePICTypes() {
        return messagePICTypes;
    }

    public void setMessagePICTypes(HashMap<String, String> messagePICTypes) {
        this.messagePICTypes = messagePICTypes;
    }

    /**
     * Clears only the two message-type maps, leaving the user and company data in place, so they
     * can be loaded again without a full reset.
     */
    public void resetMessageTypes() {
        try {
            messageTypes = null;
            messagePICTypes = null;
        }
        catch (Exception e) {
            Logger.error(LOG_TAG, "resetMessageTypes : error : " + e.toString());
            e.printStackTrace();
        }
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeId() {
        return this.employeeId;
    }

    public boolean isSessionExpirePopupDisplaying() {
        return isSessionExpirePopupDisplaying;
    }

    public void setSessionExpirePopupDisplaying(boolean sessionExpirePopupDisplaying) {
        isSessionExpirePopupDisplaying = sessionExpirePopupDisplaying;
    }

    public String getEmployeePassword() {
        return employeePassword;
    }

    public void setEmployeePassword(String employeePassword) {
        this.employeePassword = employeePassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
