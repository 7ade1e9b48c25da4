/*
 * Callbacks for a contact-creation form covering custom fields and their values, phone and OTP
 * checks, duplicate matches, insert or update results, and progress.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyCustomFieldsModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public interface ICreateContactView {
    void onSetProgressbarVisibility(int visibility);
    void onPhoneAlreadyInUse(String message);
    void onOtpValidate(String message, String phoneNumber);
    void onContactDataSuccess(List<CompanyCustomFieldsModel> customFields, HashMap<String, String> customFieldValues);
    void onError(String message);
    void enableMatchToBtn(boolean enable);
    /**
     * The duplicates arrive as a raw org.json JSONArray rather than parsed models.
     */
    void showDuplicateContactScreen(JSONArray duplicateContacts);
    void recordUpdateSuccess(String message);
    void recordInsertSuccess(String message);
}
