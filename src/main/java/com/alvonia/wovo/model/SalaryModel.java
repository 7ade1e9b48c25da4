/*
 * Mutable holder for one payslip record; setters store values unchecked and getters return them as
 * stored, so a field never set reads as null, or 0 for the int fields.
 */
package com.alvonia.wovo.model;

/**
 * One payslip: title, document id, 1-based month and year, read status ("Read"/"Unread"), the
 * download short URL and the HTML shown for it.
 */
public class SalaryModel {
    private String title;
    /**
     * An int here, while the feed's PayslipsModel keeps the document id as a String, so callers
     * convert between them.
     */
    private int documentId;
    private int year;
    /**
     * Stored as given with no range check, so a 0-based month such as Calendar.MONTH would land
     * one month early.
     */
    private int month;
    private String shortURL;
    private String byteArray;
    /**
     * Free text; nothing here limits it to Read or Unread.
     */
    private String status;
    private String htmlTemplate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getShortURL() {
        return shortURL;
    }

    public void setShortURL(String shortURL) {
        this.shortURL = shortURL;
    }

    public String getByteArray() {
        return byteArray;
    }

    public void setByteArray(String byteArray) {
        this.byteArray = byteArray;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    public void setHtmlTemplate(String htmlTemplate) {
        this.htmlTemplate = htmlTemplate;
    }
}
