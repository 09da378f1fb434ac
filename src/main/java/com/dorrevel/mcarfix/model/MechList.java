/*
 * Read-only record of one mechanic: ids, contact details, two image references and a service list,
 * all Strings fixed at construction.
 */
package com.dorrevel.mcarfix.model;

/**
 * One individual mechanic found by MechanicsFix's search. allServices holds the mechanic's service
 * names, each followed by a comma (for example "Brakes,Tyres,").
 */
public class MechList {

    private String id, fullname, email, phone, specialisationId, profileImage, permitImage, allServices;

    /**
     * Arguments are stored unchanged with no null check, and specialisationId is kept as text, not
     * as a number.
     */
    public MechList(String id, String fullname, String email, String phone, String specialisationId,
                    String profileImage, String permitImage, String allServices) {
        this.id = id;
        this.fullname = fullname;
        this.email = email;
        this.phone = phone;
        this.specialisationId = specialisationId;
        this.profileImage = profileImage;
        this.permitImage = permitImage;
        this.allServices = allServices;
    }

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getSpecialisationId() {
        return specialisationId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getPermitImage() {
        return permitImage;
    }

    /**
     * Returned as stored, with its trailing comma. String.split(",") on "Brakes,Tyres," still
     * yields just two names, because split drops trailing empty strings.
     */
    public String getAllServices() {
        return allServices;
    }
}
