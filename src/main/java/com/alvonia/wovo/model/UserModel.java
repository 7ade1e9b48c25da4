/*
 * Holds one user's profile as strings plus a numeric security question id and an OTP flag, filled
 * field by field through setters or in bulk from a server reply by setUserData. setUserData only
 * overwrites keys present in the reply, so the order of setter calls and setUserData decides which
 * value wins. The object is flattened by writeToParcel and rebuilt through CREATOR, which calls
 * the Parcel constructor; both walk the same twenty fields in the same order.
 */
package com.alvonia.wovo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user (or the user a registration/validation reply talks about). Parcelable so it
 * can travel in an Intent under "UserModel".
 */
public class UserModel implements Parcelable {

    /**
     * Kept as text even when the reply sends a number: {"id": 42} is stored as "42".
     */
    private String userID;
    private String userName;
    /**
     * Neither password nor companyCode is read by setUserData; they change only through their
     * setters or the Parcel constructor.
     */
    private String password;
    private String employeeID;
    private String companyEmployeeIDNum;
    private String fullName;
    private String firstName;
    private String lastName;
    private String phoneNo;
    /**
     * Stored as the reply's text; nothing here parses or checks it as a zone.
     */
    private String dateTimeZone;
    private String cultureCodeName;
    private String cultureCodeID;
    private String deviceToken;
    private String languageSpecificDateFormat;
    private String languageSpecificTimeFormat;
    private String companyCode;
    private String avatarUrl;
    private String responseStatus;
    /**
     * Starts at 0 and stays 0 when the reply has no usable secretQuestionId.
     */
    private int securityQuestionId;
    private boolean allowOTP;

    /**
     * Leaves every String null, securityQuestionId 0 and allowOTP false until setters or
     * setUserData fill them.
     */
    public UserModel() {
    }

    /**
     * Copies the user keys that the reply carries; keys that are absent leave the current values,
     * so callers may set fields first (for example the company code from companySettings) and then
     * apply the reply. String keys are read as getString does, so a JSON null becomes "null";
     * responseStatus stays null when absent or null. id and cultureCodeId are stored as strings.
     * The employee ID is the companyEmployeeIDNum, as in the GetUser reply.
     */
    public void setUserData(JSONObject jsonObject) throws JSONException {
        // has() guards each read, so getString here never meets a missing key; a number or boolean
        // value is turned into its text.
        if (jsonObject.has("id"))
            setUserID(jsonObject.getString("id"));
        if (jsonObject.has("userName"))
            setUserName(jsonObject.getString("userName"));
        if (jsonObject.has("fullName"))
            setFullName(jsonObject.getString("fullName"));
        if (jsonObject.has("firstName"))
            setFirstName(jsonObject.getString("firstName"));
        if (jsonObject.has("lastName"))
            setLastName(jsonObject.getString("lastName"));
        // One value feeds both employeeID and companyEmployeeIDNum, so the two stay equal unless a
        // setter changes one later.
        if (jsonObject.has("companyEmployeeIDNum")) {
            setEmployeeID(jsonObject.getString("companyEmployeeIDNum"));
            setCompanyEmployeeIDNum(jsonObject.getString("companyEmployeeIDNum"));
        }
        if (jsonObject.has("dateTimeZone"))
            setDateTimeZone(jsonObject.getString("dateTimeZone"));
        // The reply key is phoneNumber; it lands in phoneNo.
        if (jsonObject.has("phoneNumber"))
            setPhoneNo(jsonObject.getString("phoneNumber"));
        if (jsonObject.has("cultureCodeName"))
            setCultureCodeName(jsonObject.getString("cultureCodeName"));
        // The reply key is cultureCodeId while the field is cultureCodeID; a numeric id such as 3
        // is kept as "3".
        if (jsonObject.has("cultureCodeId"))
            setCultureCodeID(jsonObject.getString("cultureCodeId"));
        if (jsonObject.has("deviceToken"))
            setDeviceToken(jsonObject.getString("deviceToken"));
        if (jsonObject.has("languageSpecificDateFormat"))
            setLanguageSpecificDateFormat(jsonObject.getString("languageSpecificDateFormat"));
        if (jsonObject.has("languageSpecificTimeFormat"))
            setLanguageSpecificTimeFormat(jsonObject.getString("languageSpecificTimeFormat"));
        // The reply key avatarURL maps to avatarUrl.
        if (jsonObject.has("avatarURL"))
            setAvatarUrl(jsonObject.getString("avatarURL"));
        // The isNull check keeps a JSON null from changing the id; optInt then falls back to the
        // current value, so a numeric string such as "7" sets 7 while "abc" leaves the id as it
        // was.
        if (jsonObject.has("secretQuestionId") && !jsonObject.isNull("secretQuestionId"))
            setSecurityQuestionId(jsonObject.optInt("secretQuestionId", securityQuestionId));
        // Same pattern for the flag: true, false or the strings "true"/"false" in any letter case
        // are taken, and any other value keeps the current flag.
        if (jsonObject.has("allowOTP") && !jsonObject.isNull("allowOTP"))
            setAllowOTP(jsonObject.optBoolean("allowOTP", allowOTP));
        if (jsonObject.has("responseStatus") && !jsonObject.isNull("responseStatus"))
            setResponseStatus(jsonObject.getString("responseStatus"));
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public String getCompanyEmployeeIDNum() {
        return companyEmployeeIDNum;
    }

    public void setCompanyEmployeeIDNum(String companyEmployeeIDNum) {
        this.companyEmployeeIDNum = companyEmployeeIDNum;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getDateTimeZone() {
        return dateTimeZone;
    }

    public void setDateTimeZone(String dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
    }

    public String getCultureCodeName() {
        return cultureCodeName;
    }

    public void setCultureCodeName(String cultureCodeName) {
        this.cultureCodeName = cultureCodeName;
    }

    public String getCultureCodeID() {
        return cultureCodeID;
    }

    public void setCultureCodeID(String cultureCodeID) {
        this.cultureCodeID = cultureCodeID;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLanguageSpecificDateFormat() {
        return languageSpecificDateFormat;
    }

    public void setLanguageSpecificDateFormat(String languageSpecificDateFormat) {
        this.languageSpecificDateFormat = languageSpecificDateFormat;
    }

    public String getLanguageSpecificTimeFormat() {
        return languageSpecificTimeFormat;
    }

    public void setLanguageSpecificTimeFormat(String languageSpecificTimeFormat) {
        this.languageSpecificTimeFormat = languageSpecificTimeFormat;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public int getSecurityQuestionId() {
        return securityQuestionId;
    }

    public void setSecurityQuestionId(int securityQuestionId) {
        this.securityQuestionId = securityQuestionId;
    }

    public boolean getAllowOTP() {
        return allowOTP;
    }

    public void setAllowOTP(boolean allowOTP) {
        this.allowOTP = allowOTP;
    }

    /**
     * The write order here must match the read order in UserModel(Parcel).
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null and readString on the other side gives null back, so unset
        // fields survive the round trip.
        out.writeString(userID);
        out.writeString(userName);
        out.writeString(password);
        out.writeString(employeeID);
        out.writeString(companyEmployeeIDNum);
        out.writeString(fullName);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(phoneNo);
        out.writeString(dateTimeZone);
        out.writeString(cultureCodeName);
        out.writeString(cultureCodeID);
        out.writeString(deviceToken);
        out.writeString(languageSpecificDateFormat);
        out.writeString(languageSpecificTimeFormat);
        out.writeString(companyCode);
        out.writeString(avatarUrl);
        out.writeString(responseStatus);
        // The two primitives go last; allowOTP goes out as 1 for true and 0 for false.
        out.writeInt(securityQuestionId);
        out.writeInt(allowOTP ? 1 : 0);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; inserting or moving a
     * field on only one side shifts every later value, so a new string written after userID would
     * land in userName and the final readInt calls would then consume string data.
     */
    protected UserModel(Parcel in) {
        userID = in.readString();
        userName = in.readString();
        password = in.readString();
        employeeID = in.readString();
        companyEmployeeIDNum = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNo = in.readString();
        dateTimeZone = in.readString();
        cultureCodeName = in.readString();
        cultureCodeID = in.readString();
        deviceToken = in.readString();
        languageSpecificDateFormat = in.readString();
        languageSpecificTimeFormat = in.readString();
        companyCode = in.readString();
        avatarUrl = in.readString();
        responseStatus = in.readString();
        securityQuestionId = in.readInt();
        // Only 1 reads back as true; any other int gives false.
        allowOTP = in.readInt() == 1;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object, for example
     * when the Intent extra is read back; renaming it breaks unparceling.
     */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            // Returns an array of nulls of the requested length for the caller to fill.
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor, so no special contents flag is needed.
        return 0;
    }
}
