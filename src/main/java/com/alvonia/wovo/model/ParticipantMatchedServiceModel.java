package com.alvonia.wovo.model;

/**
 * An existing participant that matches a contact being created: shown by first name and phone,
 * picked by its identifier.
 */
public class ParticipantMatchedServiceModel {
    /**
     * Only the identifier picks a match. First name and phone are for display, and nothing here
     * makes them unique.
     */
    private String identifier;
    private String firstName;
    private String primaryPhone;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }
}
