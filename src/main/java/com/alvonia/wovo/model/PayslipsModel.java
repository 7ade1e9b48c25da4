package com.alvonia.wovo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed entry for a payslip, filled from one JSON object string by setObject.
 */
public class PayslipsModel implements INewsFeed {
    private String type;
    private String payslipDocumentId;
    private String payslipTitle;
    private int isRead;

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getPayslipDocumentId() {
        return payslipDocumentId;
    }

    public void setPayslipDocumentId(String payslipDocumentId) {
        this.payslipDocumentId = payslipDocumentId;
    }

    public String getPayslipTitle() {
        return payslipTitle;
    }

    public void setPayslipTitle(String payslipTitle) {
        this.payslipTitle = payslipTitle;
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
     * Type is always "PaySlip". Keys are read in order and a missing or mistyped key ends parsing,
     * so the fields after it keep their earlier values (null, or 0 for isRead).
     */
    @Override
    public void setObject(String object) {
        try {
            JSONObject jsonObject = new JSONObject(object);
            // Set only after the string parses, so a string that is not a JSON object leaves the
            // type null too.
            setType("PaySlip");
            // Stored as a string here, while SalaryModel keeps its document id as an int.
            setPayslipDocumentId(jsonObject.getString("documentId"));
            setPayslipTitle(jsonObject.getString("title"));
            // getInt also takes a numeric string such as "1". A boolean here throws and leaves
            // isRead at its earlier value.
            setIsRead(jsonObject.getInt("isRead"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
