package com.alvonia.wovo.model;

/**
 * One featured item of the home carousel. companyPostId holds the post id (or, for payslips, the
 * document id); id holds the event id for company events. noData marks the welcome placeholder
 * shown when there is nothing featured.
 */
public class FeaturedItemModel {
    /**
     * The type decides which of companyPostId and id is filled, so check it before reading either.
     */
    private String type;
    private String title;
    private String message;
    private String image;
    private String companyPostId;
    private String id;
    /**
     * Kept as the sent string; nothing here parses or checks its format.
     */
    private String eventDateTime;
    /**
     * False by default, so an item counts as real content until setNoData(true) marks the
     * placeholder.
     */
    private boolean noData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCompanyPostId() {
        return companyPostId;
    }

    public void setCompanyPostId(String companyPostId) {
        this.companyPostId = companyPostId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String geteventDateTime() {
        return eventDateTime;
    }

    public void seteventDateTime(String eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public boolean isNoData() {
        return noData;
    }

    public void setNoData(boolean noData) {
        this.noData = noData;
    }
}
