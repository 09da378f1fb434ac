/*
 * Read-only record of one registered car: nineteen Strings covering registration, identity,
 * physical details, mileage, image, rating and owner name. The constructor copies each argument
 * into its field and the getters return them unchanged; there are no setters. Numeric-looking
 * values such as grossWeight, the mileages and rating stay text, so callers parse them before
 * comparing or adding.
 */
package com.dorrevel.mcarfix.model;

/**
 * One of the user's registered cars, as listed by MyCars (one entry of /api/my-cars: the
 * car_registration fields, with regID = car_registration.id, and the owner's fullname).
 */
public class MyCarModel {

    private String regNumber, make, model, yom, regCode, regID, regDate,
            chasisNumber, type, body, fuel, color, grossWeight,
            currentMileage, newMileage, engineNumber, carImage, rating, fullName;

    /**
     * Nineteen String parameters in a row make swapped arguments invisible to the compiler.
     * regCode comes fifth and regID sixth, currentMileage fourteenth and newMileage fifteenth, and
     * the car image and rating sit just before the owner's name.
     */
    public MyCarModel(String regNumber, String make, String model, String yom,
                      String regCode, String regID, String regDate, String chasisNumber,
                      String type, String body, String fuel, String color,
                      String grossWeight, String currentMileage, String newMileage, String engineNumber,
                      String carImage, String rating, String fullName) {
        this.regNumber = regNumber;
        this.make = make;
        this.model = model;
        this.yom = yom;
        this.regCode = regCode;
        // regID is kept as a String like the rest, so ids must be compared with equals, not ==.
        this.regID = regID;
        this.regDate = regDate;
        this.chasisNumber = chasisNumber;
        this.type = type;
        this.body = body;
        this.fuel = fuel;
        this.color = color;
        this.grossWeight = grossWeight;
        // currentMileage and newMileage are two separate values; this class never compares them or
        // computes the distance between them.
        this.currentMileage = currentMileage;
        this.newMileage = newMileage;
        this.engineNumber = engineNumber;
        this.carImage = carImage;
        this.rating = rating;
        this.fullName = fullName;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getYom() {
        return yom;
    }

    public String getRegCode() {
        return regCode;
    }

    public String getRegID() {
        return regID;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getChasisNumber() {
        return chasisNumber;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public String getFuel() {
        return fuel;
    }

    public String getColor() {
        return color;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public String getCurrentMileage() {
        return currentMileage;
    }

    public String getNewMileage() {
        return newMileage;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public String getCarImage() {
        return carImage;
    }

    public String getRating() {
        return rating;
    }

    public String getFullName() {
        return fullName;
    }
}
