/*
 * Drives the new-message screen: it loads the message types, then the PIC categories, then shows
 * them to the view as maps sorted by value, checks and hands a message to the model for sending,
 * and turns model errors into view calls. Loading is chained: getMessage_PIC asks only for message
 * types, and their success starts the PIC request. Each stage calls view.onSuccess with whatever
 * maps and FAQs are held so far. onError stores the call type of the last failure so a retry can
 * repeat the matching request.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.model.NewMessageModel;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewMessageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The Class NewMessagePresenterImpl.
 */

public class NewMessagePresenterImpl implements INewMessagePresenter
{
    /**  The view. */
    private INewMessageView view;

    /** The model. */
    private NewMessageModel model;

    /** The message types. */
    HashMap<String, String> messageTypes;

    /** The Network call type. */
    NewMessageModel.NETWORK_CALL_TYPE type;

    /** The PIC types. */
    HashMap<String, String> picTypes;

    /** The Company FAQ Model Object. */
    private FAQModel[] faqModel;

    /**
     * Instantiates a new new message presenter impl.
     *
     * @param view the view
     */
    public NewMessagePresenterImpl(INewMessageView view)
    {
        this.view = view;
        model = new NewMessageModel(this);
        // When the saved keep-logged flag is true, the global Config.COMPANY_CODE is overwritten
        // from the same preferences. A missing code becomes the empty string.
        boolean keepLoggedIn = WovoApplication.getInstance().getContext().
                getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getBoolean("logged", false);
        if (keepLoggedIn)
        {
            Config.COMPANY_CODE = WovoApplication.getInstance().getContext().
                    getSharedPreferences("keepLogged", Context.MODE_PRIVATE).
                    getString("companyCode", "");
        }
    }

    // -------------------------------------- LOAD RESPONSE DATA-----------------------------------//

    /**
     * On success message type.
     *
     * @param messageTypesHashMap the message types hash map
     */
    @Override
    public void onSuccessMessageType(HashMap<String, String> messageTypesHashMap)
    {

        // The PIC request starts before the message types are shown, and its reply arrives in
        // onSuccessPICType. Here picTypes may still be null or hold an earlier load.
        model.getPIC();
        messageTypes = sortHashMapByValues(messageTypesHashMap, "MESSAGE");
        view.onSuccess(messageTypes, picTypes, faqModel);
    }

    /**
     * On success PIC type.
     *
     * @param picTypesHashMap the PIC types hash map
     */
    @Override
    public void onSuccessPICType(HashMap<String, String> picTypesHashMap)
    {

        // The PIC map gets a leading entry with a null key and an empty value, so the view's PIC
        // list starts with a blank choice.
        picTypes = sortHashMapByValues(picTypesHashMap, "PIC");
        view.onSuccess(messageTypes, picTypes, faqModel);
        view.onSetProgressbarVisibility(View.INVISIBLE);

    }

    @Override
    public void onSuccessCompanyFAQs(FAQModel[] faqModelResponse)
    {
        this.faqModel = faqModelResponse;
        view.onSuccess(messageTypes, picTypes, faqModelResponse);
        view.onSetProgressbarVisibility(View.INVISIBLE);
    }

    // -------------------------------- ERROR HANDLING (Network and server error handle --------------//

    /**
     * On error.
     *
     * @param message    the message
     * @param statusCode the status code
     */
    @Override
    public void onError(String message, int statusCode, NewMessageModel.NETWORK_CALL_TYPE networkCallType)
    {
        // Stored before the early return below, so that retryNetworkForNewMessageData can pick the
        // failed call.
        this.type = networkCallType;
        if (networkCallType == NewMessageModel.NETWORK_CALL_TYPE.GET_FAQ_BY_TAG)
        {
            // Failures of the FAQ-by-tag lookup are dropped. No message is shown and the progress
            // bar is left as it is.
            return;
        }

        if (statusCode == 401)
        {

            view.onError(ResourceUtility.getString("sessionExpired", "Session Expired"));

        }
        else if (statusCode == 1)
        {

            view.onConnectionFailedError(message);

        }
        else
        {
            // For any other status code, data that has already loaded is sent again so the view
            // keeps its lists.
            if (messageTypes != null || picTypes != null)
                view.onSuccess(messageTypes, picTypes, faqModel);
        }
        view.onSetProgressbarVisibility(View.INVISIBLE);

    }


    // ---------------------------- API Calling ----------------- //

    /**
     * Loads the message types and PIC types.
     */
    @Override
    public void getMessage_PIC()
    {

        view.onSetProgressbarVisibility(View.VISIBLE);
        // Only message types are requested here. The PIC request follows from
        // onSuccessMessageType.
        model.getMessageTypes();

    }

    /**
     * This method is called when user send the message.
     *
     * @param companyID the company ID
     */
    @Override
    public void onMessageSubmit(int companyID, String messageType, int messageTypeID, String picCategoryName, int picCategoryID
            , String when, String where, String messageBox, boolean sharingDetails, JSONArray attachmentArray)
    {
        // Emptiness is tested on the trimmed text, but the model receives the untrimmed
        // messageBox.
        String detailsMsg = messageBox.trim();
        if (detailsMsg.isEmpty())
        {
            view.onEditTextEmptyError();
        }
        else
        {
            model.setCompanyID(companyID);
            model.setMessageText(messageType);
            model.setMessageTypeId(messageTypeID);
            model.setPicCategoryName(picCategoryName);
            model.setPicCategoryId(picCategoryID);
            model.setWhen(when);
            model.setWhere(where);
            model.setMessageText(messageBox);
            model.setShareDetails(sharingDetails);
            model.setAttachArray(attachmentArray);
            // The setters must run first: the model sends the values stored on it, and
            // retryNetworkForMessageSubmit resends those same values.
            model.submitMessageAPI();
            view.onSetProgressbarVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback From the Model this method is called when user interaction is success
     *
     * @param message the response text
     */

    @Override
    public void onMessageSubmitSuccess(String message)
    {
        view.onMessageSubmitSuccess(message);
        view.onSetProgressbarVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnectionFailedError(Context context, String message)
    {
        new DialogUtility().onNetworkFailed(this,context,message);
    }

    @Override
    public void retryNetworkForNewMessageData()
    {
        // Dispatches on the type stored by onError. A null type or GET_FAQ_BY_TAG matches no
        // branch, so nothing is retried. A failure at any load stage restarts the chain from the
        // message types.
        if(this.type== NewMessageModel.NETWORK_CALL_TYPE.SUBMIT_MESSAGE)
        {
            retryNetworkForMessageSubmit();
        }
        else if(this.type== NewMessageModel.NETWORK_CALL_TYPE.GET_MESSAGE_TYPE || this.type== NewMessageModel.NETWORK_CALL_TYPE.GET_FAQ
        || this.type== NewMessageModel.NETWORK_CALL_TYPE.GET_PIC)
        {
            getMessage_PIC();
        }
        else if(this.type== NewMessageModel.NETWORK_CALL_TYPE.SUBMIT_MESSAGE)
        {
            model.submitMessageAPI();
        }
    }

    /**
     * Message Submit Network Failed Action
     */
    @Override
    public void retryNetworkForMessageSubmit()
    {
        model.submitMessageAPI();
        view.onSetProgressbarVisibility(View.VISIBLE);
    }

    @Override
    public void onMessageSubmitOoServiceHours(int companyID, String message, String msg)
    {
        // Only msg reaches the view. companyID and message are not used.
        view.onMessageSubmitOoOfficeHoursSuccess(msg);
        view.onSetProgressbarVisibility(View.INVISIBLE);
    }

    @Override
    public void faqDismissed()
    {
        view.clearText();
    }

    @Override
    public void getCompanyFAQbyTag(String tag, int companyID)
    {
        // The model takes the company ID first and the tag second, the reverse of this method.
        model.getCompanyFAQbyTag(companyID, tag);
    }

    @Override
    public void onSuccessCompanyFAQsByTAG(FAQModel[] faqModelResponse)
    {
        // Kept in faqModel, so later view.onSuccess calls carry these tag results rather than the
        // company FAQs.
        this.faqModel = faqModelResponse;
        view.onSuccessFAQByTag(faqModelResponse);
    }

    @Override
    public void onMessageSelected(String messageID, String message)
    {
        // Only message type ID "3" shows the report sub-menu, and the same ID gets the DETAILS
        // title below.
        if (messageID.equalsIgnoreCase("3"))
        {
            view.setReportSubMenuVisibility(View.VISIBLE);
        } else
        {
            view.setReportSubMenuVisibility(View.INVISIBLE);
        }
        setMessageBoxTitle(messageID);
    }

    @Override
    public void sendButtonEnabled(boolean value)
    {

    }

    @Override
    public void onPICSelected(String messageID, String message)
    {

    }

    private void setMessageBoxTitle(String messageID)
    {
        String messageBoxTitle;

        // IDs "1", "2" and "3" map to localized titles. Any other ID, including one that is
        // unknown, gets the fixed text MESSAGE.
        switch (messageID.toLowerCase())
        {
            case "1":
                messageBoxTitle = ResourceUtility.getString("suggestionTxt", "SUGGESTION");
                break;
            case "2":
                messageBoxTitle = ResourceUtility.getString("Question", "QUESTION");
                break;
            case "3":
                messageBoxTitle = ResourceUtility.getString("detailsTxt", "DETAILS");
                break;
            default:
                messageBoxTitle = "MESSAGE";
                break;
        }
        view.setMessageBoxTitle(messageBoxTitle);
    }

    /**
     * Builds a map ordered by value by pairing each sorted value with a key that holds it.
     * Example: {b=Apple, a=Zoo, c=Apple} gives sorted values [Apple, Apple, Zoo] and keys [a, b,
     * c]. The first Apple takes b, the second takes c, and Zoo takes a, giving b=Apple, c=Apple,
     * a=Zoo. Values must be non-null, because both the sort and the equals call below dereference
     * them.
     */
    public LinkedHashMap<String, String> sortHashMapByValues(HashMap<String, String> passedMap, String mapType)
    {
        List<String> mapKeys = new ArrayList<String>(passedMap.keySet());
        List<String> mapValues = new ArrayList<>(passedMap.values());
        Collections.sort(mapValues);

        Collections.sort(mapKeys);
        LinkedHashMap<String, String> sortedMap = new LinkedHashMap<>();

        // PIC lists start with an empty entry
        if (mapType.equalsIgnoreCase("PIC"))
        {
            // LinkedHashMap allows a null key and keeps insertion order, so this entry stays
            // first.
            sortedMap.put(null, "");
        }

        for (String val : mapValues)
        {
            // Scans the remaining keys in ascending order. Removing a key once it is matched means
            // that equal values take distinct keys. The work grows with the square of the map
            // size.
            for (Iterator<String> keyIt = mapKeys.iterator(); keyIt.hasNext(); )
            {
                String key = keyIt.next();
                if (passedMap.get(key).equals(val))
                {
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }
        }
        return sortedMap;
    }
}
