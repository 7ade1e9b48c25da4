/*
 * Contract for creating a contact: gender options and custom fields come back to fill the form,
 * createContact sends the JSON payload, and onError reports which ContactDataModel call failed;
 * duplicateParticipantSelected carries a message for an already chosen participant.
 */
package com.alvonia.wovo.presenter;

import com.alvonia.wovo.model.CompanyCustomFieldsModel;
import com.alvonia.wovo.model.ContactDataModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface ICreateContactPresenter {
    void onSuccessGender(HashMap<String, String> response);

    void onError(String errorMessage, int requestCode, ContactDataModel.NETWORK_CALL_TYPE callType);

    void createContact(JSONObject jsonObject);

    void updateContact();

    void onSuccessCustomFields(List<CompanyCustomFieldsModel> companyCustomFieldsModels);

    void populateGenderSpinner(String userGender);

    void onCreateContactSuccess(JSONObject object);

    void duplicateParticipantSelected(String message);
}
