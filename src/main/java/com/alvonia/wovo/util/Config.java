/*
 * Holds the app's shared constants (preference keys, server response codes and relative API paths)
 * beside mutable static URLs read across the app. initializeFromResources fills GET_DOMAIN, the
 * Moodle URLs and WOVO_API from string resources, and a stored WOVO_API takes priority.
 * updateUrlsFromConfigJson can later replace WOVO_API and the terms and privacy URLs from tenant
 * JSON, saving WOVO_API for the next start; setWoVoApi replaces it without saving. Loading the
 * class reads preferences through AppUtils.isRTL, so WovoApplication must already have an
 * instance.
 */
package com.alvonia.wovo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvonia.wovo.WovoApplication;

import org.json.JSONObject;

/**
 * Only static members are used; the empty public constructor holds no state.
 */
public class Config {

    public Config() {
    }

    public static final String LOGGED = "logged";
    public static final String LOGGED_ONCE = "loggedOnce";

    /**
     * Not final, so it can be switched at run time; it starts false.
     */
    public static boolean ENABLE_ALL_APP_MODULES = false;

    public static final int PREFERENCES_CLEAR_VERSION = 40;

    public static final String GETRESOURCESVER_URL = "https://api-staging.example/api/Account/GetResourceVersion";
    public static final String GETRESOURCES_URL = "https://resources-staging.example/IConnectYouService.svc/getresource ";
    /**
     * Name of the SharedPreferences file read by AppUtils.isRTL and by both URL loaders below.
     */
    public static final String MY_PREFS_NAME = "keepLogged";
    public static final String CURRENT_LANGUAGE_ID = "current_language_id";
    /**
     * Preference key for the language code, such as "en-US", that AppUtils.isRTL tests.
     */
    public static final String CURRENT_LANGUAGE = "current_language";
    /**
     * Computed once when the class loads: a backslash if the stored language code contains "ur" or
     * "ar", else a forward slash. A later change of language does not recompute it.
     */
    public static String slash = AppUtils.isRTL() ? "\\" : "/";
    public static final String LANGUAGE_RESOURCE = "MAIN_RESOURCE";

    public static final String ERROR = "error";
    public static final String ERROR_DESCRIPTION = "error_description";
    /**
     * Null until initializeFromResources, setWoVoApi or updateUrlsFromConfigJson assigns it.
     */
    public static String WOVO_API;
    /**
     * 300000 is 5 × 60 × 1000, so the five minutes hold when the value is read as milliseconds.
     */
    public static final int API_TIMEOUT_VALUE = 300000;    // 5 FOR MIN
    /**
     * Preference key under which updateUrlsFromConfigJson saves WOVO_API and from which
     * initializeFromResources reads it back.
     */
    public static final String WOVO_API_URL = "wovo_api_url";
    public static final String PASSCODE = "YOUR_PASSCODE";
    public static final String PUSHY = "pushy";
    public static final String DISCLAIMER_SHOWN = "disclaimer_shown";
    public static final String FIREBASE = "firebase";
    public static final String BAIDU = "baidu";
    public static final String COMPANY_NAME = "companyName";

    public static final String ANDROID = "android";
    public static final String VERSION = "version";
    public static final String UPDATE = "update";
    public static final String MANDATORY = "mandatory";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String DEVICE_REGISTERED = "device_registered";
    public static final String NOTIFICATION_PERMISSION_SHOWN = "NOTIFICATION_PERMISSION_SHOWN";
    public static final String HOME = "home";
    public static final String LOGIN = "login";
    public static final String REGISTER_OR_RESET = "register_or_reset";
    /**
     * Starts with a slash, as does GET_NEWSLETTER_TAG_SEARCH, while most paths here are relative
     * without one.
     */
    public static final String USER_VALIDATE = "/api/Account/ValidateUserWithCompanyCode";

    public static final String RELEASE_NOTE_URL = "release_notes_url";
    public static final String RELEASE_NOTES_TYPE = "release_notes_type";

    /**
     * Keys of the tenant JSON read by updateUrlsFromConfigJson: a top-level "url", plus
     * "terms_url" and "privacy_url" objects that each hold a "global" and a "china" entry.
     */
    public static final String APP_CONFIG_KEY_URL = "url";
    public static final String APP_CONFIG_KEY_TERMS = "terms_url";
    public static final String APP_CONFIG_KEY_PRIVACY = "privacy_url";
    public static final String APP_CONFIG_KEY_GLOBAL = "global";
    public static final String APP_CONFIG_KEY_CHINA = "china";

    public static final String PREFERENCES_COMPANY_ID = "companyID";
    public static final String PREFERENCES_USER_NAME = "username";

    public static final String PREFERENCES_EMP_ID = "PREFERENCES_EMP_ID";
    public static final String PREFERENCES_EMP_PASSWORD = "PREFERENCES_EMP_PASSWORD";

    //constants for response
    public static final String INVALID_USERNAME = "InvalidUserName";
    public static final String UNREGISTERED_USER = "UnRegisteredUser";
    public static final String NEW_LOGIN = "NEWLOGIN";
    public static final String REGISTERED_IN_APP = "RegisteredInApp";
    public static final String INVALID_EMPLOYEEID = "InvalidEmployeeId";
    public static final String RECORD_INSERTED = "RecordInserted";

    //constants for response
    public static final String DELETED_USER = "DeltedUser";
    public static final String RECORD_UDPATED = "RecordUpdated";
    public static final String REGISTERED_USER = "RegisteredUser";
    public static final String DUPLICATE_CONTACT = "DuplicateContactExists";
    public static final String INVALID_COMPANY = "InvalidCompany";
    public static final String INVALID_VALUES = "InvalidValues";
    public static final String INVALID_COMPANYCODE = "InvalidCompanyCode";
    public static final String INVALID_PHONE_FORMAT = "InvalidPhone";
    public static final String PHONE_ALREADY_IN_USE = "phoneAlreadyInUse";
    public static final String ACTIVE_EMPLOYEEID_ALREADY_EXIST = "ActiveEmpIDAlreadyExist";
    public static final String DENY_UNREGISTERED_USER = "DenyUnRegisterUser";
    public static final String OTPVALIDATE_USER = "OTPValidate";
    public static final String REGISTER_FOR_NEW_APP_ACCESS = "api/Account/RegisterUserForNewAppAccess";
    public static final String REGISTER_FOR_APP_ACCESS = "api/Account/RegisterUserForAppAccess";
    public static final String ERROR_IN_INPUT_DATA = "ErrorInInputData";
    public static final String ACTIVE_USER_ALREADY_EXISTS = "ActiveUserAlreadyExists";

    // API Methods Config Urls
    public static String GET_DOMAIN;

    /**
     * Not final, unlike TEST_URL, so it can be reassigned at run time.
     */
    public static String BASE_URL = "http://172.20.16.27:8080/";
    public static final String TEST_URL = "https://mock-api.example/";
    /**
     * Both start as the same page; updateUrlsFromConfigJson replaces each from the tenant JSON
     * when it has a non-empty entry for the chosen region.
     */
    public static String TERMS_AND_CONDITIONS_URL = "https://www.company.example/privacy-policy/";
    public static String PRIVACY_POLICY_URL = "https://www.company.example/privacy-policy/";

    public static final String IS_CURRENTLY_LOGGED = "is_currently_logged";
    /**
     * Mutable static values, empty until assigned.
     */
    public static String USER_ID = "";
    public static String TOKEN = "";
    public static String COMPANY_CODE = "";
    public static final String PASSWORD = "password";
    public static final String DISPLAY_CONTACT_SCREEN = "DisplayContactScreen";
    public static final String CHANGE_USERNAME = "api/Account/UpdatetUserName";

    public static final int PASSWORD_MIN_LENGTH = 8;

    /**
     * In this literal "\"" is one double quote and "\\" one backslash. The space between "!" and
     * "?" is itself a blocked character.
     */
    public static final String BLOCKED_CHARACTER_SET = "~#™,|$£¢€¥°∆¶×÷π√✓•`©®%&*! ?{}<>[]()₹@^+-=:;'\"\\/";
    /**
     * Matches any string of at least eight characters other than line breaks, the same count as
     * PASSWORD_MIN_LENGTH: "abcdefgh" matches, "abcdefg" does not.
     */
    public static final String PASSWORD_PATTERN = "^.{8,}$";

    /**
     * Fixed production and offline pairs. The mutable MOODLE_URL, MOODLE_SSO_URL and
     * MOODLE_SSO_DEEPLINK_URL fields are set from resources instead, and their fallback values
     * equal the production constants.
     */
    public static final String MOODLE_PROD_URL = "https://learning-app.example/?";
    public static final String MOODLE_OFFLINE_URL = "http://learning-app-staging.example:8100/?";

    public static String MOODLE_SSO_URL;
    public static String MOODLE_SSO_DEEPLINK_URL;
    public static String MOODLE_URL;
    public static final String MOODLE_SSO_PROD_URL = "https://learning-sso.example/login/token.php?";
    public static final String MOODLE_SSO_OFFLINE_URL = "https://learning-sso-staging.example/login/token.php?";

    /**
     * Begin with "@" rather than a scheme, unlike the other Moodle URLs.
     */
    public static final String MOODLE_SSO_DEEPLINK_URL_PROD = "@learning-sso.example?";
    public static final String MOODLE_SSO_DEEPLINK_URL_OFFLINE = "@learning-sso-staging.example?";

    public static final String BIOMETRIC_LOGIN_OPTED = "biometric_login_opted";
    public static final String BIOMETRIC_HARDWARE_PRESENT = "biometricHardwarePresent";
    public static final String BIOMETRIC_HARDWARE_PRESENT_AND_ENROLLED = "biometricsEnrolled";

    public static final String SHOW_PRIVACY_POLICY_ONCE = "privacyPolicyShowOnce";
    public static final String SHOW_RELEASE_NOTES = "show_release_notes";

    public static final long NAVIGATE_LOGIN_DELAY = 5000;

    public static final boolean ENABLE_SWIPE_REFRESH = false;


    // URL TEMPLATES

    public static final String VALIDATE_USER_INDEX = "api/Account/ValidateUser";
    public static final String REGISTER = "api/Account/Register";
    public static final String CHANGE_PASSWORD = "api/User/ChangePassword";
    public static final String FORGOT_USERNAME = "api/Account/ForgotUserName";
    public static final String RESET_PASSWORD = "api/Account/ResetPassword";

    public static final String UPDATE_PASSWORD_INDEX = "api/Account/UpdatePassword";
    public static final String UPDATE_PASSWORD_BY_USERNAME = "api/Account/UpdatePasswordByUserName";
    /**
     * Unlike the other paths, "token" has no api/ prefix.
     */
    public static final String LOGIN_INDEX = "token";
    public static final String LOGOUT_INDEX = "api/Account/Logout";
    public static final String SWITCHDEVICEAPI = "api/Account/SwitchDeviceNotification";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String EMPLOYEE_LOGO = "employeeLogo";
    public static final String EMPLOYEE_LOGO_ID = "employeeLogoId";
    public static final String RESPONSE_STATUS = "responseStatus";
    public static final String QUESTION_TEXT = "questionText";
    public static final String REPORT_PROBLEM = "api/Support/ReportProblem";

    //Resources
    public static final String GET_RESOURCES = "api/Resource/GetResource";
    public static final String GET_RESOURCES_VERSION = "api/Resource/GetResourceVersion";
    public static final String GET_CULTURE = "api/Account/GetCulture";
    public static final String GET_TIME_ZONES = "api/Account/GetTimeZoneList";
    public static final String GET_AVATARS = "api/Account/GetAllAvtarList";
    public static final String GET_SECURITYQUESTIONS = "api/Account/GetAllSecretQuestionsbyCulture";
    /**
     * Paths ending in "/" take a value appended straight after the slash as their last segment.
     */
    public static final String GET_GENDER = "api/Account/GetGender/";
    public static final String GET_COMPANY_CUSTOMFIELDS = "api/Account/GetCustomFields/";
    public static final String RESEND_OTP = "api/Account/ResendOTPToken";
    public static final String VALIDATE_OTP = "api/Account/ValidateOTPToken";

    //Connet Menu

    public static final String GET_ALL_MESSAGETYPES = "api/Connect/GetAllMessageType";
    public static final String GET_PIC_CATEGORIES = "api/Connect/GetPICCategory";
    public static final String GET_ALL_FAQ = "api/FAQ/GetAllFAQ";
    public static final String GET_MESSAGES = "api/Connect/GetMessage/";
    public static final String CREATE_MESSAGE = "api/Connect/CreateMessageFromApp";
    public static final String CREATE_CONTACT = "api/Account/CreateContact";
    public static final String UPDATE_CONTACT = "api/Account/UpdateContact";
    public static final String SECRET_QUESTION_ID = "secretQuestionId";
    public static final String SECRET_QUESTION_ANSWER = "secretQuestionAnswer";
    public static final String GET_MONTH_EVENT_SUMMARY = "api/CompanyEvents/GetEventSummary";
    public static final String GET_DAY_EVENTS = "api/CompanyEvents/GetDayEvents";
    public static final String CALENDAR_RSVP = "api/CompanyEvents/RSVP";
    public static final String COMPANY_ID = "companyId";
    public static final String EMPLOYEE_ID = "employeeId";
    public static final String USERID = "userId";
    public static final String CONNECT_GET_CASE = "api/Connect/GetCase";
    public static final String CONNECT_DELETE_MESSAGES_FROM_APP = "api/Connect/DeleteMessages";
    public static final String CONNECT_DELETE_CASES = "api/Connect/DeleteCases";
    public static final String GET_USER = "api/User/GetUser";
    public static final String UPDATE_AVATAR = "api/User/ChangeUserAvtar";
    public static final String UPDATE_SECURITY_QUESTIONS = "api/User/ChangeUserSecurityQuestion ";
    public static final String UPDATE_PIN = "api/User/ChangeUserPin";
    public static final String UPDATE_PROFILE = "api/User/UpdateProfile";
    public static final String UPDATE_TOKEN = "api/User/UpdateDeviceToken";
    public static final String UPDATE_APP_VERSION = "api/User/UpdatetAppVersion";

    public static final String CASE_SURVEY_RATING = "api/Connect/RateACase/";

    //News feed

    public static final String GET_NEWSFEED = "api/NewsFeed/GetNewsFeed";
    public static final String GET_FEATURED_ITEMS = "api/NewsFeed/GetFeaturedItems";
    public static final String GET_NOTIFICATIONS = "api/NewsFeed/GetNotifications";
    /**
     * Ends in "?type=", so an appended value becomes the type query parameter.
     */
    public static final String UPDATE_NEWSFEED = "api/NewsFeed/UpdateNewsFeed?type=";

    //My Pay

    public static final String GET_ALL_PAYSLIP = "api/Payslip/GetAllPayslip";
    public static final String GET_SINGLE_PAYSLIP = "api/Payslip/GetSinglePayslip/";
    public static final String GET_SINGLE_PAYSLIP_JSON = "api/Payslip/GetPayslip/";
    public static final String GET_SINGLE_PAYSLIP_JSON_DOWNLOAD = "api/Payslip/DownloadPayslip/";
    public static final String POST_PAYSLIP_READ = "api/Payslip/PayslipRead/";

    //My Company
    public static final String GET_COMPANY_INDEX = "api/Company/GetCompany/";
    public static final String GET_COMPANY_NAME = "api/Company/GetCompanyName";

    public static final String GET_ALL_BROADCAST = "api/BroadCast/GetAllBroadCast";

    //Company Settings
    public static final String GET_COMPANY_SETTINGS = "api/Account/GetCompanySetting/";

    public static final String GET_ALL_NEWSLETTER = "api/NewsLetter/GetAllNewsLetter";
    public static final String GET_ALLNEWSLETTER_BY_PAGE = "api/NewsLetter/GetAllNewsLetterByPage";
    public static final String GET_SINGLE_NEWSLETTER = "api/NewsLetter/GetSingleNewsLetter";
    public static final String GET_ALL_SUPPORT_DOCUMENTS = "api/MyCompany/GetAllSupportDocuments";

    public static final String GET_ALL_SURVEY = "api/Survey/GetAllSurvey";
    public static final String CALL_SINGLE_SURVEY_API = "api/Survey/GetSingleSurvey";
    public static final String GET_SURVEY_SEARCH = "api/Survey/GetSurveyOnSearch";
    public static final String SURVEY_RESPONSE = "api/Survey/SurveyResponse";

    public static final String GET_COMPANY_FAQ_BY_TAG = "api/FAQ/GetFAQBasedOnTagSearch";
    public static final String GET_SUPPORT_FAQ_TAG = "api/MyCompany/GetSupportFAQBasedOnTagSearch";

    public static final String GET_EMERGENCY = "api/Emergency/GetAllEmergency";
    public static final String GET_ENCRYPT_KEYS = "api/User/GetEncryptKeys";
    public static final String VALIDATE_PIN = "api/User/ValidatePIN";

    public static final String DELETE_ACCOUNT = "api/Account/DeleteAccount";

    // are you safe
    public static final String GET_ARE_YOU_SAFE_INFO = "api/AreYouSafe/GetSingleAreYouSafe";
    public static final String CALL_NOT_SAFE_API = "api/AreYouSafe/AreYouSafeResponse";

    public static final String GET_NEWSLETTER_TAG_SEARCH = "/api/NewsLetter/GetNewsLetterBasedOnTagSearch";

    /**
     * An empty url leaves WOVO_API unchanged. A null url throws on isEmpty, which is caught and
     * printed, and also leaves it unchanged. The new value is not written to preferences.
     */
    public static void setWoVoApi(String url){
        try {
            if (!url.isEmpty()) {
                WOVO_API = url;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null config. isGlobal picks the "global" entry of terms_url and
     * privacy_url, otherwise the "china" entry.
     */
    public static void updateUrlsFromConfigJson(JSONObject mTenantConfig, boolean isGlobal) {
        if (mTenantConfig != null) {
            try {
                // ---- Base URL ----
                if (!mTenantConfig.optString("url", "").isEmpty()) {
                    WOVO_API = mTenantConfig.getString("url");
                    WovoApplication.getInstance().getContext()
                            .getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE)
                            .edit().putString(Config.WOVO_API_URL, WOVO_API)
                            .apply();
                }

                // ---- Terms & Conditions / Privacy Policy URLs ----
                JSONObject termsObj = mTenantConfig.optJSONObject(Config.APP_CONFIG_KEY_TERMS);
                JSONObject privacyObj = mTenantConfig.optJSONObject(Config.APP_CONFIG_KEY_PRIVACY);

                if (termsObj != null) {
                    // Example: with {"terms_url":{"global":"G","china":"C"}} and isGlobal false,
                    // TERMS_AND_CONDITIONS_URL becomes "C". A missing or empty entry for the
                    // chosen region keeps the current URL.
                    if (isGlobal) {
                        if (!termsObj.optString(Config.APP_CONFIG_KEY_GLOBAL, "").isEmpty())
                            TERMS_AND_CONDITIONS_URL = termsObj.getString(Config.APP_CONFIG_KEY_GLOBAL);
                    } else {
                        if (!termsObj.optString(Config.APP_CONFIG_KEY_CHINA, "").isEmpty())
                            TERMS_AND_CONDITIONS_URL = termsObj.getString(Config.APP_CONFIG_KEY_CHINA);
                    }
                }

                if (privacyObj != null) {
                    // Same region rule as the terms block: with isGlobal true, a non-empty
                    // "global" entry replaces PRIVACY_POLICY_URL.
                    if (isGlobal) {
                        if (!privacyObj.optString(Config.APP_CONFIG_KEY_GLOBAL, "").isEmpty())
                            PRIVACY_POLICY_URL = privacyObj.getString(Config.APP_CONFIG_KEY_GLOBAL);
                    } else {
                        if (!privacyObj.optString(Config.APP_CONFIG_KEY_CHINA, "").isEmpty())
                            PRIVACY_POLICY_URL = privacyObj.getString(Config.APP_CONFIG_KEY_CHINA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initializes URL constants from string resources.
     */
    public static void initializeFromResources(android.content.Context context) {
        // A null context leaves every field as it was.
        if (context == null) {
            return;
        }

        try {
            String packageName = context.getPackageName();

            // Load domain from string resource
            int domainResId = context.getResources().getIdentifier("config_get_domain", "string", packageName);
            int moodleSsoResId = context.getResources().getIdentifier("config_moodle_sso_url", "string", packageName);
            int moodleSsoDeeplinkResId = context.getResources().getIdentifier("config_moodle_sso_deeplink_url", "string", packageName);
            int moodleUrlResId = context.getResources().getIdentifier("config_moodle_url", "string", packageName);
            int wovoApiResId = context.getResources().getIdentifier("config_wovo_api_url", "string", packageName);

            // Always use values from resources (no default fallbacks)
            if (domainResId != 0) {
                GET_DOMAIN = context.getString(domainResId);
            }
            if (moodleSsoResId != 0) {
                MOODLE_SSO_URL = context.getString(moodleSsoResId);
            }
            if (moodleSsoDeeplinkResId != 0) {
                MOODLE_SSO_DEEPLINK_URL = context.getString(moodleSsoDeeplinkResId);
            }
            if (moodleUrlResId != 0) {
                MOODLE_URL = context.getString(moodleUrlResId);
            }

            // For WOVO_API, check SharedPreferences first, then fall back to string resources
            if (wovoApiResId != 0) {
                String defaultValue = context.getString(wovoApiResId);
                // Read through the context passed in, while updateUrlsFromConfigJson writes
                // through WovoApplication's context; both use the MY_PREFS_NAME file.
                SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                WOVO_API = prefs.getString(WOVO_API_URL, defaultValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Fallback values
            GET_DOMAIN = "https://config-store.example/production/app_config.json";
            MOODLE_SSO_URL = "https://learning-sso.example/login/token.php?";
            MOODLE_SSO_DEEPLINK_URL = "@learning-sso.example?";
            MOODLE_URL = "https://learning-app.example/?";
            WOVO_API = "https://api.example/";
        }
    }

}
