/*
 * Holds one case entry for a feed, filled from a JSON string by setObject. Top-level keys give the
 * case id, status text and read flag. Age, latest message text, message type name and id,
 * attachments, rating and survey state all come from the first element of the caseMessages array.
 */
package com.alvonia.wovo.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseModel implements INewsFeed {
    private String type;
    private int isRead;
    private String caseType;
    private String caseLatestMessage;
    private String caseStatus;
    private String caseNumber;
    private String caseText;
    private String caseAge;
    private int caseTypeID;
    /**
     * Stays false unless the first message explicitly carries a true caseRating.
     */
    private boolean caseRating;
    private boolean isSurveyDone;
    private JSONArray caseAttachment;

    public JSONArray getCaseAttachment() {
        return caseAttachment;
    }

    public void setCaseAttachment(JSONArray caseAttachment) {
        this.caseAttachment = caseAttachment;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }


    public String getCaseType() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public String getCaseStatus() {
        return caseStatus;
    }

    public void setCaseStatus(String caseStatus) {
        this.caseStatus = caseStatus;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCaseText() {
        return caseText;
    }

    public void setCaseText(String caseText) {
        this.caseText = caseText;
    }

    public String getCaseAge() {
        return caseAge;
    }

    public void setCaseAge(String caseAge) {
        this.caseAge = caseAge;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCaseRating(boolean caseRating) {
        this.caseRating = caseRating;
    }

    public boolean getCaseRating() {
        return caseRating;
    }

    public void setSurveyDone(boolean surveyDone) {
        isSurveyDone = surveyDone;
    }

    public boolean getSurveyDone() {
        return isSurveyDone;
    }


    /**
     * Parses in order and stops at the first JSONException, which is only printed. An empty
     * caseMessages array fails at getJSONObject(0), leaving type, case number, status and isRead
     * set but every message-derived field unchanged. Only index 0 is read, so any later messages
     * are ignored.
     */
    @Override
    public void setObject(String newsLetters) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(newsLetters);
            setType("Case");
            setCaseNumber(jsonObject.getString("caseId"));
            setCaseStatus(jsonObject.getString("caseStatusText"));
            setIsRead(jsonObject.getInt("isRead"));
            JSONArray caseMessagesArray = jsonObject.getJSONArray("caseMessages");
            JSONObject messageObj = caseMessagesArray.getJSONObject(0);
            setCaseAge(messageObj.getString("age"));
            setCaseLatestMessage(messageObj.getString("messageText"));
            setCaseType(messageObj.getString("messageTypeName"));
            setCaseTypeID(messageObj.getInt("messageTypeId"));
            // The key is required, and the attachments are stored as the raw JSON array without
            // conversion.
            JSONArray caseAttackmentArray = messageObj.getJSONArray("caseAttachments");
            setCaseAttachment(caseAttackmentArray);
            // Only a true rating is copied; a false or missing caseRating leaves the current
            // value, which is false on a fresh object.
            if (messageObj.has("caseRating") && messageObj.optBoolean("caseRating", false)) {
                setCaseRating(messageObj.getBoolean("caseRating"));
            }
            // isSurveyDone is optional; when absent the field keeps its current value.
            if (messageObj.has("isSurveyDone"))
                setSurveyDone(messageObj.getBoolean("isSurveyDone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCaseLatestMessage(String caseLatestMessage) {
        this.caseLatestMessage = caseLatestMessage;
    }

    public String getCaseLatestMessage() {
        return caseLatestMessage;
    }

    public void setCaseTypeID(int caseTypeID) {
        this.caseTypeID = caseTypeID;
    }

    public int getCaseTypeID() {
        return caseTypeID;
    }
}
