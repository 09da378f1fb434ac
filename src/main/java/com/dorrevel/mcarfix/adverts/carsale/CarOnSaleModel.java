/*
 * Carries one car listing and never changes it: all sixteen values are Strings set once by the
 * constructor and only read back through getters, so price, dates, year and mileage get no numeric
 * checks and keep whatever text the caller gave.
 */
package com.dorrevel.mcarfix.adverts.carsale;

/**
 * A car on sale: its images (one colon-separated list of file names), its price and the fields
 * of its registration.
 */
public class CarOnSaleModel {

    /**
     * images is kept unsplit: a value a.jpg:b.jpg stays one string, and a caller must split on the
     * colon to get each file name.
     */
    private String images, price, car_id, reg_code, reg_number, reg_date, chasis_number, make, model,
            type, body, fuel, yom, color, gross_weight, current_mileage;

    /**
     * The sixteen arguments are taken by position in the same order as the fields, so swapping two
     * String arguments at a call site still compiles but stores values in the wrong fields.
     */
    public CarOnSaleModel(String images, String price, String car_id, String reg_code, String reg_number,
                          String reg_date, String chasis_number, String make, String model, String type,
                          String body, String fuel, String yom, String color, String gross_weight,
                          String current_mileage) {
        this.images = images;
        this.price = price;
        this.car_id = car_id;
        this.reg_code = reg_code;
        this.reg_number = reg_number;
        this.reg_date = reg_date;
        this.chasis_number = chasis_number;
        this.make = make;
        this.model = model;
        this.type = type;
        this.body = body;
        this.fuel = fuel;
        this.yom = yom;
        this.color = color;
        this.gross_weight = gross_weight;
        this.current_mileage = current_mileage;
    }

    public String getImages() {
        return images;
    }

    public String getPrice() {
        return price;
    }

    public String getCar_id() {
        return car_id;
    }

    public String getReg_code() {
        return reg_code;
    }

    public String getReg_number() {
        return reg_number;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getChasis_number() {
        return chasis_number;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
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

    public String getYom() {
        return yom;
    }

    public String getColor() {
        return color;
    }

    public String getGross_weight() {
        return gross_weight;
    }

    public String getCurrent_mileage() {
        return current_mileage;
    }
}
