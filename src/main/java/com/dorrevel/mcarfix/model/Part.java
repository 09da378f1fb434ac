/*
 * Immutable part suggestion whose id, name, number and model are fixed by the constructor.
 * toString returns only the name, so a list that prints objects shows just that.
 */
package com.dorrevel.mcarfix.model;

/**
 * One part suggestion from the part search (NewSelectCategory's name and number fields).
 */
public class Part {

    private String id, name, number, model;

    public Part(String id, String name, String number, String model) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.model = model;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getModel() {
        return model;
    }

    /**
     * The text the suggestion list would put in the field if it used toString.
     */
    @Override
    public String toString() {
        // Returns null when the part was built with a null name.
        return name;
    }
}
