/*
 * Holds a named custom field and its selectable options. The JSONArray overload of
 * setCustomFieldOptionsServiceModels keeps the raw array and converts it into
 * CustomFieldOptionsServiceModel objects, then stores that list through the List overload.
 */
package com.alvonia.wovo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCustomFieldsModel {
    private String name;
    private JSONArray customFieldArray;
    private List<CustomFieldOptionsServiceModel> customFieldOptionsServiceModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CustomFieldOptionsServiceModel> getCustomFieldOptionsServiceModels() {
        return customFieldOptionsServiceModels;
    }

    public void setCustomFieldOptionsServiceModels(List<CustomFieldOptionsServiceModel> customFieldOptionsServiceModels) {
        this.customFieldOptionsServiceModels = customFieldOptionsServiceModels;
    }


    /**
     * Each element needs an int id and a string name; an element that fails is printed and
     * skipped, so the list may be shorter than the array. A null array throws NullPointerException
     * at length().
     */
    public void setCustomFieldOptionsServiceModels(JSONArray customFieldOptionsServiceModels) {
        this.customFieldArray = customFieldOptionsServiceModels;

        List<CustomFieldOptionsServiceModel> customFieldOptionsServiceModels1 = new ArrayList<>();
        for (int n = 0; n < customFieldArray.length(); n++) {
            JSONObject customField = null;
            try {
                customField = customFieldArray.getJSONObject(n);
                CustomFieldOptionsServiceModel customFieldModel = new CustomFieldOptionsServiceModel();
                customFieldModel.setId(customField.getInt("id"));
                customFieldModel.setName(customField.getString("name"));
                customFieldOptionsServiceModels1.add(customFieldModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The argument's static type is List, so this calls the other overload rather than
        // recursing.
        this.setCustomFieldOptionsServiceModels(customFieldOptionsServiceModels1);

    }
}
