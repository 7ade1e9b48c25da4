/*
 * Holds one newsletter item for the mixed news feed, implementing INewsFeed. It is filled in one
 * of two ways. setNewsletterObjectData copies age, title, id and content from a parsed JSONObject
 * but leaves type and isRead alone. setObject parses a JSON string, tags the item as "newsletter"
 * and also reads isRead. Both catch and print parse exceptions, so a missing key stops filling at
 * that point while fields set earlier keep their parsed values.
 */
package com.alvonia.wovo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterFeedModel implements INewsFeed{
    private String postTitle;
    private String type;

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    private int isRead;
    private String postContent;
    private int companyPostID;
    private String age;

    public void setNewsletterObjectData(JSONObject newsletterObjectData){
         // Fields are set in order, so if postTitle is missing the age already copied stays set
         // while the id and content keep their previous values.
         try
         {
             setAge(newsletterObjectData.getString("age"));
             setPostTitle(newsletterObjectData.getString("postTitle"));
             setCompanyPostID(newsletterObjectData.getInt("companyPostId"));
             setPostContent(newsletterObjectData.getString("postContent"));

         }catch (Exception ex){
             ex.printStackTrace();
         }

    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public int getCompanyPostID() {
        return companyPostID;
    }

    public void setCompanyPostID(int companyPostID) {
        this.companyPostID = companyPostID;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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
    public void setObject(String jsonString) {

        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Set only after the string parses as JSON, but before any key is read, so a valid
            // object missing keys is still typed "newsletter".
            setType("newsletter");
            setPostContent(jsonObject.getString("postContent"));
            setPostTitle(jsonObject.getString("postTitle"));
            setAge(jsonObject.getString("age"));
            // isRead is required here; if it is absent, companyPostId after it is left unset.
            setIsRead(jsonObject.getInt("isRead"));
            setCompanyPostID(jsonObject.getInt("companyPostId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
