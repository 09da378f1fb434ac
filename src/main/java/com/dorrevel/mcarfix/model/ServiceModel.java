/*
 * Read-only record of one part's service state for a car: name, status, last and next service,
 * icon URL and the car's regCode, all Strings set once by the constructor.
 */
package com.dorrevel.mcarfix.model;

/**
 * One part's service record for a car, as listed by Servicechecklist. iconPath is the full URL of
 * the part's icon.
 */
public class ServiceModel {

    private String partName, status, lastService, nextService, iconPath, regCode;

    /**
     * The dates are stored as text, so comparing lastService with nextService needs parsing first,
     * and nothing is checked here.
     */
    public ServiceModel(String partName, String status, String lastService, String nextService,
                        String iconPath, String regCode) {
        this.partName = partName;
        this.status = status;
        this.lastService = lastService;
        this.nextService = nextService;
        this.iconPath = iconPath;
        this.regCode = regCode;
    }

    public String getPartName() {
        return partName;
    }

    public String getStatus() {
        return status;
    }

    public String getLastService() {
        return lastService;
    }

    public String getNextService() {
        return nextService;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getRegCode() {
        return regCode;
    }
}
