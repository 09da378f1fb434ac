/*
 * Read-only record of one franchise offer for a searched car and part: the car's registration,
 * make, model and year, the part's name, number and condition, the franchise, its total and an
 * image path. All ten values are Strings set by the constructor and read through getters only.
 */
package com.dorrevel.mcarfix.model;

/**
 * One franchise that can supply the part, with the car and part it was searched for (FranchiseList).
 */
public class FranchiseListModel {

    private String reg_number, car_make, car_model, car_yom, part_name, part_number,
            part_condition, franchise, total, image_path;

    /**
     * Every parameter is a String, so the order is the only guard against swapped values. total is
     * kept as text and must be parsed before any sum.
     */
    public FranchiseListModel(String reg_number, String car_make, String car_model, String car_yom,
                              String part_name, String part_number, String part_condition,
                              String franchise, String total, String image_path) {
        this.reg_number = reg_number;
        this.car_make = car_make;
        this.car_model = car_model;
        this.car_yom = car_yom;
        this.part_name = part_name;
        this.part_number = part_number;
        this.part_condition = part_condition;
        this.franchise = franchise;
        this.total = total;
        this.image_path = image_path;
    }

    public String getRegNumber() {
        return reg_number;
    }

    public String getCarMake() {
        return car_make;
    }

    public String getCarModel() {
        return car_model;
    }

    public String getCarYom() {
        return car_yom;
    }

    public String getPartName() {
        return part_name;
    }

    public String getPartNumber() {
        return part_number;
    }

    public String getPartCondition() {
        return part_condition;
    }

    public String getFranchise() {
        return franchise;
    }

    public String getTotal() {
        return total;
    }

    public String getImagePath() {
        return image_path;
    }
}
