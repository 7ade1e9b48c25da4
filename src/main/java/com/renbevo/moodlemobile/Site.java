/*
 * Room entity that maps each column of the sites_2 table onto a private field with a getter and
 * setter pair. Room fills a row through the empty constructor and the setters.
 */
package com.renbevo.moodlemobile;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the sites_2 table: a stored site with its tokens, site info and config, and whether
 * its user has logged out.
 */
@Entity(tableName = "sites_2")
public class Site {

    /**
     * The string id is the primary key and must not be null. A second row with the same id
     * conflicts, and how that is resolved is left to the DAO's conflict strategy.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private String id;

    @NonNull
    @ColumnInfo(name = "siteUrl")
    private String siteUrl;

    /**
     * token, info, privateToken and config are nullable text columns stored exactly as given. This
     * class never parses info or config.
     */
    @ColumnInfo(name = "token")
    private String token;

    @ColumnInfo(name = "info")
    private String info;

    @ColumnInfo(name = "privateToken")
    private String privateToken;

    @ColumnInfo(name = "config")
    private String config;

    /**
     * Stored as an integer column with no range enforced here, so readers decide which values mean
     * logged out.
     */
    @ColumnInfo(name = "loggedOut")
    private int loggedOut;

    /**
     * A primitive int, so a row saved without calling setOauthId stores 0.
     */
    @ColumnInfo(name = "oauthId")
    private int oauthId;

    /**
     * Room needs this no-argument constructor. id and siteUrl stay null until their setters run,
     * so both must be set before an insert.
     */
    public Site() {
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(@NonNull String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPrivateToken() {
        return privateToken;
    }

    public void setPrivateToken(String privateToken) {
        this.privateToken = privateToken;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public int getLoggedOut() {
        return loggedOut;
    }

    public void setLoggedOut(int loggedOut) {
        this.loggedOut = loggedOut;
    }

    public int getOauthId() {
        return oauthId;
    }

    public void setOauthId(int oauthId) {
        this.oauthId = oauthId;
    }
}
