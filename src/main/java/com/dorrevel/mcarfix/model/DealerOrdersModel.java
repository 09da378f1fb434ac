/*
 * Read-only record of one dealer order: eighteen strings passed to the constructor in one fixed
 * order and read back through one getter each. Every value stays a String, numbers and dates
 * included, so any arithmetic or sorting has to parse it first. There are no setters, so updating
 * an order means building a new instance.
 */
package com.dorrevel.mcarfix.model;

/**
 * One order placed with the signed-in dealer, as listed by Dealertest.
 * Fields are in the order Dealertest passes them.
 */
public class DealerOrdersModel {

    /**
     * Field names use snake_case while the getters use camelCase; for example, part_name is read
     * by getPartName.
     */
    private String username, part_name, part_number, mileage, price, chasis_number, make, phone,
            quantity, part_condition, date, orderNumber, service, service_cost, orderID,
            order_image, model, yom;

    /**
     * All eighteen parameters are Strings, so the compiler cannot catch two swapped arguments. A
     * caller must pass them in exactly this order, for example price fifth and quantity ninth.
     * Nothing is validated, and null is stored as is.
     */
    public DealerOrdersModel(String username, String part_name, String part_number, String mileage,
                             String price, String chasis_number, String make, String phone,
                             String quantity, String part_condition, String date,
                             String orderNumber, String service, String service_cost,
                             String orderID, String order_image, String model, String yom) {
        this.username = username;
        this.part_name = part_name;
        this.part_number = part_number;
        this.mileage = mileage;
        this.price = price;
        this.chasis_number = chasis_number;
        this.make = make;
        this.phone = phone;
        this.quantity = quantity;
        this.part_condition = part_condition;
        this.date = date;
        this.orderNumber = orderNumber;
        this.service = service;
        this.service_cost = service_cost;
        this.orderID = orderID;
        this.order_image = order_image;
        this.model = model;
        this.yom = yom;
    }

    public String getUsername() {
        return username;
    }

    public String getPartName() {
        return part_name;
    }

    public String getPartNumber() {
        return part_number;
    }

    public String getMileage() {
        return mileage;
    }

    public String getPrice() {
        return price;
    }

    public String getChasisNumber() {
        return chasis_number;
    }

    public String getMake() {
        return make;
    }

    public String getPhone() {
        return phone;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPartCondition() {
        return part_condition;
    }

    public String getDate() {
        return date;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getService() {
        return service;
    }

    public String getServiceCost() {
        return service_cost;
    }

    /**
     * orderID and orderNumber are separate fields with separate getters, and this class does not
     * relate them to each other.
     */
    public String getOrderID() {
        return orderID;
    }

    public String getOrderImage() {
        return order_image;
    }

    public String getModel() {
        return model;
    }

    public String getYom() {
        return yom;
    }
}
