/*
 * Holds one module entry for display (name, numeric id, drawable icon, claim name, an enabled flag
 * and a notification count), with no logic beyond its accessors.
 */
package com.alvonia.wovo.model;

import android.graphics.drawable.Drawable;

public class CompanyModulesModel {
    private String moduleName;
    private int moduleID;
    private Drawable moduleImage;
    /**
     * Starts at 0. setNotifcationCount replaces it, clearNotification resets it to 0, and reads go
     * through getNotificationCount.
     */
    private int notifcationCount=0;
    private  String claimName;
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Stays false until setEnabled is called.
     */
    private boolean isEnabled=false;

    public  String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public  int getModuleID() {
        return moduleID;
    }

    public void setModuleID(int moduleID) {
        this.moduleID = moduleID;
    }

    public Drawable getModuleImage() {
        return moduleImage;
    }

    public void setModuleImage(Drawable moduleImage) {
        this.moduleImage = moduleImage;
    }

    /*
        Setting and getting the notification count
     */

    public int getNotificationCount() {
        return this.notifcationCount;
    }

    public void setNotifcationCount(int notiicationCount) {
        this.notifcationCount = notiicationCount;
    }

    public void clearNotification() {
        this.notifcationCount = 0;
    }

    /**
     * Claim name stays null until it is set here.
     */
    public void setClaimName(String claimName) {
        this.claimName = claimName;
    }

    public  String getClaimName() {
        return claimName;
    }
}
