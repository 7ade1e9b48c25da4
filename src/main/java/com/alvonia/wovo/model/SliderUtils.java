/*
 * Holds the data of one slider entry: its text, image URL, type, post id, event id and event
 * date-time, plus a no-data flag.
 */
package com.alvonia.wovo.model;

public class SliderUtils {
    /**
     * Fields are package-private, so code in this package can read or set them without the
     * accessors. Each setter stores its argument unchanged.
     */
    String sliderText;
    String sliderImageUrl;
    String type;
    String companyPostId;
    String eventId;
    String geteventDateTime;
    /**
     * Stays false until setNodata is called.
     */
    private boolean noData;


    public String getSliderText() {
        return sliderText;
    }

    public String getSliderImageUrl() {
        return sliderImageUrl;
    }

    public void setSliderImageUrl(String sliderImageUrl) {
        this.sliderImageUrl = sliderImageUrl;
    }

    /**
     * Read back through getSliderText. The setter name has a capital L.
     */
    public void setSLiderText(String sliderText) {
        this.sliderText = sliderText;
    }

    public void setSliderType(String type) {
        this.type = type;
    }

    public void setPostId(String companyPostId) {
        this.companyPostId = companyPostId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Read back through getGeteventDateTime.
     */
    public void setEventDateTime(String geteventDateTime) {
        this.geteventDateTime = geteventDateTime;

    }

    public String getType() {
        return type;
    }

    public String getCompanyPostId() {
        return companyPostId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getGeteventDateTime() {
        return geteventDateTime;
    }

    public void setNodata(boolean nodata) {
        noData = nodata;
    }

    public boolean isNoData() {
        return noData;
    }
}
