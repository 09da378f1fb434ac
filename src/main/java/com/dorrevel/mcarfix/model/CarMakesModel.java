/*
 * Pairs a numeric make id with its display name; both are fixed at construction and only read
 * through the getters.
 */
package com.dorrevel.mcarfix.model;

/**
 * One car make a mechanic works on, as listed in MechanicsProfile's "Car Models" dialog.
 */
public class CarMakesModel {

    private int id;
    private String make;

    public CarMakesModel(int id, String make) {
        this.id = id;
        this.make = make;
    }

    public int getId() {
        return id;
    }

    public String getMake() {
        return make;
    }
}
