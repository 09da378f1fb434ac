/*
 * Read-only record of one service request: id, vehicle reference, representative, phone, status,
 * amount, date, dealer id and a service label, all Strings fixed at construction and read through
 * getters.
 */
package com.dorrevel.mcarfix.model;

/**
 * One service request the user has made, as listed by RequestedBookings. serviceLabel is the
 * parts and fees text RequestedBookings builds (for example "oil,labour=150,vat=0,discount=0").
 */
public class RequestedBookingsModel {

    private String id, vrnVin, repName, phone, status, amount, date, dealerId, serviceLabel;

    /**
     * All nine arguments are stored unchanged. status and amount are text, so a caller parses
     * amount before any sum and compares status with equals.
     */
    public RequestedBookingsModel(String id, String vrnVin, String repName, String phone, String status,
                                  String amount, String date, String dealerId, String serviceLabel) {
        this.id = id;
        this.vrnVin = vrnVin;
        this.repName = repName;
        this.phone = phone;
        this.status = status;
        this.amount = amount;
        this.date = date;
        this.dealerId = dealerId;
        this.serviceLabel = serviceLabel;
    }

    public String getId() {
        return id;
    }

    public String getVrnVin() {
        return vrnVin;
    }

    public String getRepName() {
        return repName;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getDealerId() {
        return dealerId;
    }

    /**
     * Returned as one string; splitting it into parts or fees is left to the caller.
     */
    public String getServiceLabel() {
        return serviceLabel;
    }
}
