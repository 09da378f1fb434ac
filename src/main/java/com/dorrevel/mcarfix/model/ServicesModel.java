/*
 * Pairs an int service id with its name; both are set once in the constructor and only read
 * afterwards.
 */
package com.dorrevel.mcarfix.model;

/**
 * One service a mechanic offers, as listed in MechanicsProfile's specialization dialog.
 */
public class ServicesModel {

    private int id;
    private String name;

    public ServicesModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
