/*
 * Collects the data a create-contact screen needs and submits the contact. populateGenderSpinner
 * creates the model and must run first: its gender result triggers the custom-field request, and
 * both results reach the view together once custom fields arrive. createContact adds time zone,
 * language, device and, when permitted, location to the form JSON, then sends and keeps it. If the
 * server reports a duplicate, the view shows the candidates; once one is chosen, updateContact
 * resends the kept JSON with that identifier and without device, location and credential fields.
 */
package com.alvonia.wovo.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.CreateContactActivity;
import com.alvonia.wovo.model.CompanyCustomFieldsModel;
import com.alvonia.wovo.model.ContactDataModel;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.GeoLocationTrack;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ICreateContactView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class : CreateContactPresenterImpl <br/>
 * Contains the business logic for the CreateContactPresenterImpl
 */
public class CreateContactPresenterImpl implements ICreateContactPresenter {

    /**
     * Created only by populateGenderSpinner. createContact and updateContact both use it, so they
     * need that call first.
     */
    private ContactDataModel model;
    private final ICreateContactView view;
    /**
     * The last JSON sent by createContact, which updateContact reuses and edits in place.
     */
    private JSONObject object;
    /**
     * Set when the user picks a matching contact; updateContact sends nothing while it is null or
     * empty.
     */
    private String identifier;
    /**
     * Held between the gender and custom-field callbacks so both can be passed to the view at
     * once.
     */
    private HashMap<String, String> genderTypes;
    private String companyCode;

    /**
     * @param view : ICreateContactView: view for create contact
     */
    public CreateContactPresenterImpl(ICreateContactView view, String companyCode) {
        this.view= view;
        this.companyCode = companyCode;
        
    }

    /**
     * Returns the device's default zone id, except that Asia/Kolkata, compared ignoring case, is
     * sent as "asia/Calcutta". The first two lookups are overwritten by the id.
     */
    private String getTimeZone() {
        String[] availableIds = TimeZone.getAvailableIDs();
        String dateTimeZone = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);
        dateTimeZone = TimeZone.getDefault().getID();
        if (dateTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
            dateTimeZone = "asia/Calcutta";
        }

        return dateTimeZone;
    }

    private String getCurrentlanguage() {
        // Reads the "keepLogged" preferences; when no language has been saved, "en-US" is used.
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        return prefs.getString("current_language", "en-US");
    }

    /**
     * @param companyCode : String : To get data language wise
     * @purpose :      Get Gender List for company specific
     */
    @Override
    public void populateGenderSpinner(String companyCode) {
        // Each call replaces the model, so a later createContact uses the newest one.
        model = new ContactDataModel(this);
        model.getGenderByCulture(companyCode);
        view.onSetProgressbarVisibility(View.VISIBLE);
    }

    /**
     * @param message   : String
     * @param errorCode : int
     * @param call_type : ContactDataModel.NETWORK_CALL_TYPE
     * @purpose :      Throw error in contact data model
     */
    @Override
    public void onError(String message, int errorCode, ContactDataModel.NETWORK_CALL_TYPE call_type) {
        // Every error, whatever its code or call type, becomes a plain dialog, and this cast needs
        // the view to be a CreateContactActivity.
        new DialogUtility().onNormalDialog((CreateContactActivity) view, message);
        view.onSetProgressbarVisibility(View.INVISIBLE);
    }

    /**
     * @param genderTypMap :  Get the gender list in HashMap
     * @purpose :     Get custom fields
     */
    @Override
    public void onSuccessGender(HashMap<String, String> genderTypMap) {
        genderTypes = genderTypMap;
        // Chains the second request; progress stays visible until onSuccessCustomFields.
        model.getCustomFieldsForCompany(companyCode);
    }

    /**
     * @param listCustomFields :       get Custom Field List
     *                                 # if gender list and custom field list is received, then populate custom field and gender in the view
     */
    @Override
    public void onSuccessCustomFields(List<CompanyCustomFieldsModel> listCustomFields) {
        view.onSetProgressbarVisibility(View.INVISIBLE);
        view.onContactDataSuccess(listCustomFields, genderTypes);
    }

    /**
     * @param object : JSONObject : object
     * @purpose :      On submit, create contact and check their data then create for update or create
     */
    @Override
    public void createContact(JSONObject object) {
        String currentlanguage = getCurrentlanguage();
        String dateTime = getTimeZone();
        try {
            // These put calls write into the caller's object, which is also kept for
            // updateContact.
            object.put("dateTimeZone", dateTime);
            object.put("cultureCode", currentlanguage);
            // The device type is always the string "2", and deviceVersion is the Android release
            // string.
            object.put("deviceType", "2");
            object.put("deviceVersion", Build.VERSION.RELEASE);

            GeoLocationTrack gpsManager = new GeoLocationTrack(WovoApplication.getInstance().getContext());
            Float latitude = null;
            Float longitude = null;

            try {
                // Location is added only with fine-location permission. A failure while reading it
                // is printed, and the contact is sent without coordinates.
                if (CheckPermission.hasPermission(WovoApplication.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    double latitudeDouble = gpsManager.getLatitude();
                    double longitudeDouble = gpsManager.getLongitude();

                    // Narrowing to float keeps about seven significant digits, e.g. 12.3456789
                    // becomes roughly 12.345679.
                    latitude = (float) latitudeDouble;
                    longitude = (float) longitudeDouble;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (latitude != null && longitude != null) {
                object.put("longitude", longitude);
                object.put("latitude", latitude);
            }

            // A JSONException from any put above skips the send, and the progress bar is not
            // shown.
            model.callCreateContact(object);
            this.object = object;
            view.onSetProgressbarVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param object : JSONObject : response of the create contact call
     * @purpose :      Handle the response status returned for the submitted contact
     */
    @Override
    public void onCreateContactSuccess(JSONObject object) {
        view.onSetProgressbarVisibility(View.INVISIBLE);
        // A response without responseStatus, or with a status not listed below, changes nothing
        // beyond hiding the progress bar.
        if (object.has("responseStatus")) {
            try {
                String responseStatus = object.getString("responseStatus");
                JSONArray participantMatchedServiceModel;
                switch (responseStatus) {
                    case "ErrorInInputData":
                        String message;
                        view.onSetProgressbarVisibility(View.INVISIBLE);
                        if (object.has("participantMatchedServiceModel")) {
                            // When present, the server's text under this key is shown as the
                            // message.
                            message = object.getString("participantMatchedServiceModel");
                        } else {
                            message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                        }
                        new DialogUtility().onNormalDialog((Activity) view, message);

                        break;
                    case "DuplicateContactExists":
                        // Without the candidate list, the duplicate status is ignored.
                        if (object.has("participantMatchedServiceModel")) {
                            onDuplicateContact(object.getJSONArray("participantMatchedServiceModel"));
                        }
                        break;
                    case "RecordUpdated":
                        view.onSetProgressbarVisibility(View.INVISIBLE);
                        view.recordUpdateSuccess(responseStatus);
                        break;
                    case "RecordInserted":
                        view.onSetProgressbarVisibility(View.INVISIBLE);
                        view.recordInsertSuccess(responseStatus);
                        break;
                    // Handled like RecordInserted, passing this status to the view.
                    case "RegisteredUser":
                        view.onSetProgressbarVisibility(View.INVISIBLE);
                        view.recordInsertSuccess(responseStatus);
                        break;
                    case "OTPValidate":
                        view.onSetProgressbarVisibility(View.INVISIBLE);
                        // getInt throws if userId is missing or not a number, which ends in the
                        // generic error dialog below.
                        int userId = object.getInt("userId");
                        view.onOtpValidate(responseStatus, String.valueOf(userId));
                        break;
                    case "phoneAlreadyInUse":
                        view.onSetProgressbarVisibility(View.INVISIBLE);
                        String strMsg = ResourceUtility.getString("phoneAlreadyExistsTxt", "The phone number is already in use");
                        view.onPhoneAlreadyInUse(strMsg);
                        break;

                }
            } catch (Exception e) {
                // Any failure while reading the response, including one thrown from a view
                // callback, shows the generic message.
                String respStatusGeneric = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                new DialogUtility().onNormalDialog((Activity) view, respStatusGeneric);
                e.printStackTrace();

            }
        }
    }

    /*
 *
 * @purpose :   Send data to server for updating the existing contact
 */
    @Override
    public void updateContact() {
        try {
            // This needs a prior createContact and a selected duplicate; the identifier ties the
            // update to that existing contact.
            if (identifier != null && !identifier.isEmpty()) {
                object.put("identifier", identifier);
                // Strips device, location and credential fields from the kept JSON in place before
                // the update; removing a missing key does nothing.
                object.remove("userName");
                object.remove("dateTimeZone");
                object.remove("deviceType");
                object.remove("deviceVersion");
                object.remove("latitude");
                object.remove("longitude");
                object.remove("deviceToken");
                object.remove("password");
                model.callUpdateContactAPI(object);
                view.onSetProgressbarVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param identifier : Call API using identifier
     * @purpose :    Call API to match the existing employee number
     */
    @Override
    public void duplicateParticipantSelected(String identifier) {
        // Only stores the choice and enables the match button; the update itself waits for
        // updateContact.
        this.identifier = identifier;
        view.enableMatchToBtn(true);
    }

    private void onDuplicateContact(JSONArray jsonArray) {
        // Hands the raw server array to the view without parsing it.
        view.showDuplicateContactScreen(jsonArray);
    }


}
