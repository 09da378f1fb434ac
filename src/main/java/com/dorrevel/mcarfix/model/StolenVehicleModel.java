/*
 * Read-only record of one stolen-vehicle case: id, image, registration, make, model, engineNumber,
 * chasisNumber, creation time and poster, all Strings fixed by the constructor.
 */
package com.dorrevel.mcarfix.model;

/**
 * One broadcast stolen-vehicle case, as listed by StolenVehicles and the filter screens.
 */
public class StolenVehicleModel {

    private String caseId, carImage, regNumber, make, model, engineNumber, chasisNumber, createdAt, postedBy;

    /**
     * Nine String parameters come in a row, with engineNumber before chasisNumber. A swap would go
     * unnoticed because nothing checks them.
     */
    public StolenVehicleModel(String caseId, String carImage, String regNumber, String make, String model,
                              String engineNumber, String chasisNumber, String createdAt, String postedBy) {
        this.caseId = caseId;
        this.carImage = carImage;
        this.regNumber = regNumber;
        this.make = make;
        this.model = model;
        this.engineNumber = engineNumber;
        this.chasisNumber = chasisNumber;
        this.createdAt = createdAt;
        this.postedBy = postedBy;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCarImage() {
        return carImage;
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

    public String getEngineNumber() {
        return engineNumber;
    }

    public String getChasisNumber() {
        return chasisNumber;
    }

    /**
     * createdAt is kept as text, so sorting cases by time needs it parsed first unless its string
     * format already sorts correctly.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public String getPostedBy() {
        return postedBy;
    }
}
