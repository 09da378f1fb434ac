/*
 * Immutable holder of a lender's name, website, email and phone, set once by the constructor and
 * read back through getters.
 */
package com.dorrevel.mcarfix.model;

/**
 * One car-financing lender in the CarFinancing directory.
 */
public class CarFinancingModel {

    private String name, website, email, phone;

    /**
     * Arguments are stored as given, and null or empty values are not checked.
     */
    public CarFinancingModel(String name, String website, String email, String phone) {
        this.name = name;
        this.website = website;
        this.email = email;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
