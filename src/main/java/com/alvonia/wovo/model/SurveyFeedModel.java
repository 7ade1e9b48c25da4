/*
 * Holds one survey entry of a news feed as plain fields and fills them from a JSON string through
 * setObject, the INewsFeed method that sits beside getType and setType. Once the text parses as
 * JSON, setObject tags the item with the type "Survey", so code holding an INewsFeed can branch on
 * getType.
 */
package com.alvonia.wovo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFeedModel implements INewsFeed  {
    private String type;
    private String companyPostID;
    private String surveyPostTitle;
    private String surveyPostContent;
    private String shortURL;
    private String surveyAge;
    /**
     * Read flag taken as an int from the "isRead" key; it stays 0 until setObject reads that key.
     */
    private int isRead;



    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getCompanyPostID() {
        return companyPostID;
    }

    public void setCompanyPostID(String companyPostID) {
        this.companyPostID = companyPostID;
    }

    public String getSurveyPostTitle() {
        return surveyPostTitle;
    }

    public void setSurveyPostTitle(String surveyPostTitle) {
        this.surveyPostTitle = surveyPostTitle;
    }

    public String getSurveyPostContent() {
        return surveyPostContent;
    }

    public void setSurveyPostContent(String surveyPostContent) {
        this.surveyPostContent = surveyPostContent;
    }

    public String getShortURL() {
        return shortURL;
    }

    public void setShortURL(String shortURL) {
        this.shortURL = shortURL;
    }

    public String getSurveyAge() {
        return surveyAge;
    }

    public void setSurveyAge(String surveyAge) {
        this.surveyAge = surveyAge;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public void setObject(String object) {
        JSONObject surveyFeedModelObject = null;
        try {
            // If the text is not valid JSON, this constructor throws before any setter runs, so
            // every field, type included, keeps its previous value.
            surveyFeedModelObject = new JSONObject(object);
            this.setType("Survey");
            // Keys are read in this order with getString and getInt, which throw on a missing key;
            // a missing "age", for example, leaves companyPostID, title and content set but
            // surveyAge, shortURL and isRead untouched.
            this.setCompanyPostID(surveyFeedModelObject.getString("companyPostId"));
            this.setSurveyPostTitle(surveyFeedModelObject.getString("postTitle"));
            this.setSurveyPostContent(surveyFeedModelObject.getString("postContent"));
            this.setSurveyAge(surveyFeedModelObject.getString("age"));
            this.setShortURL(surveyFeedModelObject.getString("shortURL"));
            this.setIsRead(surveyFeedModelObject.getInt("isRead"));
        } catch (JSONException e) {
            // Parse errors are printed and swallowed, so setObject returns normally either way.
            e.printStackTrace();
        }
    }
}
