package com.alvonia.wovo.model;

/**
 * One pickable picture with its id: an avatar (id and image URL) or a security question (id,
 * question text and image URL).
 */
public class UserAvatarModel {
    private int id;
    private String name;
    private String image;

    /**
     * Avatar form: name stays null, so only id and image carry meaning.
     */
    public UserAvatarModel(int id, String image) {
        this.id = id;
        this.image = image;
    }

    /**
     * Security question form, with name as the question text.
     */
    public UserAvatarModel(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
