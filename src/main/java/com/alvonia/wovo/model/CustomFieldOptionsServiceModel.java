package com.alvonia.wovo.model;

/**
 * One option of a company custom field. toString gives the option name, which is both the
 * spinner text and the value sent for the field.
 */
public class CustomFieldOptionsServiceModel {
    private int id;
    private String name;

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

    @Override
    public String toString() {
        // Returns null until setName is called, and that null is then both the shown text and the
        // sent value.
        return name;
    }
}
