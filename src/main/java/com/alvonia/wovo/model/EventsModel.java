package com.alvonia.wovo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed entry for a company event, filled from one JSON object string by setObject. The date time
 * is kept as sent ("M/d/yyyy" with an optional time after a space).
 */
public class EventsModel implements INewsFeed {
    private String type;
    private String eventID;
    private String eventTitle;
    private String eventLocation;
    private String eventDateTime;
    private int isRead;

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(String eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Type is always "CompanyEvent". Keys are read in order and a missing or mistyped key ends
     * parsing, so the fields after it keep their earlier values (null, or 0 for isRead). The
     * location is optional and is empty when absent or null.
     */
    @Override
    public void setObject(String object) {
        try {
            JSONObject jsonObject = new JSONObject(object);
            // Set only after the string parses, so a string that is not a JSON object leaves the
            // type null as well.
            setType("CompanyEvent");
            setEventID(jsonObject.getString("id"));
            setEventTitle(jsonObject.getString("title"));
            setEventDateTime(jsonObject.getString("eventDateTime"));
            // isNull is true for an absent key as well as for a JSON null, so both give "" rather
            // than an exception.
            setEventLocation(jsonObject.isNull("location") ? "" : jsonObject.getString("location"));
            // getInt also takes a numeric string such as "1". A boolean here throws and leaves
            // isRead at its earlier value.
            setIsRead(jsonObject.getInt("isRead"));
        } catch (JSONException e) {
            // Errors are only printed, so the caller gets no signal and keeps a partly filled
            // entry.
            e.printStackTrace();
        }
    }
}
