/*
 * Plain mutable holder for one company's settings: company and culture ids, a default case
 * resolution figure in hours, a code, notification platform and credential strings, several
 * feature switches and a response status text. Every field is private and reached only through its
 * getter and setter pair, with no checks, so ints start at 0, booleans at false and strings at
 * null until a setter runs.
 */
package com.alvonia.wovo.model;

/**
 * No constructor is declared, so the implicit no-argument one is used and each value must be
 * filled in through the setters afterwards.
 */
public class CompanySettingsModel {
    private int companyId;
    private int cultureCodeId;
    private int defaultCaseResolutionHours;
    private String code;
    private String factoryToken;
    private String appId;
    /**
     * appId, secret and factoryToken are kept as plain Strings and handed back unchanged by their
     * getters; nothing here masks or clears them.
     */
    private String secret;
    /**
     * Stored as a bare int with no range check; nothing in this class gives the numbers a meaning.
     */
    private int androidNotificationPlatform;
    private boolean allowUnRegisterUser;
    private boolean showMessagesForUnregistered;
    private boolean sendIntroMsgsToNewContacts;
    private String responseStatus;
    /**
     * allowOTP and allowContact default to false, so each switch stays off unless its setter is
     * called with true.
     */
    private boolean allowOTP;
    private boolean allowContact;


    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }


    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDefaultCaseResolutionHours() {
        return defaultCaseResolutionHours;
    }

    public void setDefaultCaseResolutionHours(int defaultCaseResolutionHours) {
        this.defaultCaseResolutionHours = defaultCaseResolutionHours;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The accessor keeps the field's "UnRegister" spelling, so callers must use
     * isAllowUnRegisterUser exactly as written.
     */
    public boolean isAllowUnRegisterUser() {
        return allowUnRegisterUser;
    }

    public void setAllowUnRegisterUser(boolean allowUnRegisterUser) {
        this.allowUnRegisterUser = allowUnRegisterUser;
    }

    public boolean isShowMessagesForUnregistered() {
        return showMessagesForUnregistered;
    }

    public void setShowMessagesForUnregistered(boolean showMessagesForUnregistered) {
        this.showMessagesForUnregistered = showMessagesForUnregistered;
    }

    public boolean isSendIntroMsgsToNewContacts() {
        return sendIntroMsgsToNewContacts;
    }

    public void setSendIntroMsgsToNewContacts(boolean sendIntroMsgsToNewContacts) {
        this.sendIntroMsgsToNewContacts = sendIntroMsgsToNewContacts;
    }

    public String getFactoryToken() {
        return factoryToken;
    }

    public void setFactoryToken(String factoryToken) {
        this.factoryToken = factoryToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getAndroidNotificationPlatform() {
        return androidNotificationPlatform;
    }

    public void setAndroidNotificationPlatform(int androidNotificationPlatform) {
        this.androidNotificationPlatform = androidNotificationPlatform;
    }

    public int getCultureCodeId() {
        return cultureCodeId;
    }

    public void setCultureCodeId(int cultureCodeId) {
        this.cultureCodeId = cultureCodeId;
    }

    public boolean isAllowOTP() {
        return allowOTP;
    }

    public void setAllowOTP(boolean allowOTP) {
        this.allowOTP = allowOTP;
    }

    public boolean isAllowContact() {
        return allowContact;
    }

    public void setAllowContact(boolean allowContact) {
        this.allowContact = allowContact;
    }
}
