/*
 * Holds one company post's display data: numeric ids and read state, title, content, tag text, age
 * text, attachment and teaser image references, a file name, and a video flag with its id. It has
 * no logic beyond getters and setters, so any parsing or formatting happens before the setters are
 * called.
 */
package com.alvonia.wovo.model;

public class CompanyPostModel {

    /**
     * Held as an int, not a boolean; this class gives no meaning to particular values, which
     * callers set through setIsRead.
     */
    private int isRead;
    private int postTypeId;
    private int companyPostID;
    private String postTitle;
    private String postContent;
    private String tagContent;
    /**
     * Age is kept as text, not a number, so any formatting is done before setAge.
     */
    private String age;
    private String attachmentUrl;
    private String teaserImageUrl;
    /**
     * attachments and teaserImages are plain strings kept beside the single attachmentUrl and
     * teaserImageUrl fields; this class neither links nor parses them.
     */
    private String attachments;
    private String teaserImages;
    private String fileName;
    private String videoId;
    /**
     * Defaults to false; nothing here ties it to videoId, so the two are set separately.
     */
    private boolean isVideo;

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getTeaserImageUrl() {
        return teaserImageUrl;
    }

    public void setTeaserImageUrl(String teaserImageUrl) {
        this.teaserImageUrl = teaserImageUrl;
    }


    public int getPostTypeId() {
        return postTypeId;
    }

    public void setPostTypeId(int postTypeId) {
        this.postTypeId = postTypeId;
    }

    public int getCompanyPostID() {
        return companyPostID;
    }

    public void setCompanyPostID(int companyPostID) {
        this.companyPostID = companyPostID;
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

    public String getTagContent() {
        return tagContent;
    }

    public void setTagContent(String tagContent) {
        this.tagContent = tagContent;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getTeaserImages() {
        return teaserImages;
    }

    public void setTeaserImages(String teaserImages) {
        this.teaserImages = teaserImages;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
