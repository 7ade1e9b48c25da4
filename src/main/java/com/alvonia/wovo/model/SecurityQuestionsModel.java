package com.alvonia.wovo.model;

/**
 * One security question offered at registration: its id, question text and picture URL.
 */
public class SecurityQuestionsModel {
    private int id;
    private String name;
    /**
     * The picture address. name holds the question text, the same pair UserAvatarModel takes in
     * its three-argument constructor.
     */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
