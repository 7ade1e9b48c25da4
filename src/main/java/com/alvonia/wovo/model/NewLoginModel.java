/*
 * Holds one company entry for a login: company id and name, the employee's id in that company, and
 * an avatar id and URL. The constructor sets all five together, and setters allow later changes.
 */
package com.alvonia.wovo.model;

public class NewLoginModel {

    /**
     * Stored as a long, yet setCompanyId accepts only an int, so larger ids can only be supplied
     * through the constructor.
     */
    private long companyId;
    private String companyName;
    private String companyEmployeeId;
    private String avatarUrl;
    private int avatarId;

    public NewLoginModel(long companyId, String companyName, int avatarId, String avatarUrl, String companyEmployeeId) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.avatarId = avatarId;
        this.avatarUrl = avatarUrl;
        this.companyEmployeeId = companyEmployeeId;
    }

    public long getCompanyId() {
        return companyId;
    }

    /**
     * The int argument is widened to long, so negative values keep their sign.
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyEmployeeId() {
        return companyEmployeeId;
    }

    public void setCompanyEmployeeId(String companyEmployeeId) {
        this.companyEmployeeId = companyEmployeeId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }
}
