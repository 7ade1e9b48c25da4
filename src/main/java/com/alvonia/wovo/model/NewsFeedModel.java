package com.alvonia.wovo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of the home news feed, which only carries its type; the items of the group are
 * parsed by the type's own model.
 */
public class NewsFeedModel implements INewsFeed {
    private String type;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes the type from the group's "type" key; a missing key leaves the type unchanged.
     */
    @Override
    public void setObject(String object) {
        try {
            // A string that is not a JSON object also leaves the type unchanged.
            JSONObject jsonObject = new JSONObject(object);
            // Only the type is taken; every other key of the group, its items included, is ignored
            // here.
            setType(jsonObject.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
