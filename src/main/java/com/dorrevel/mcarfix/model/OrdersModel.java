/*
 * Read-only record of one part order as the buyer sees it: the dealer's id, name and phone, the
 * part and its condition, quantity, price and extras, the car it is for, and the installation and
 * payment flags. All twenty-three values are Strings set once through the constructor and returned
 * unchanged by getters. Because prices, costs and flags stay text, callers convert them before
 * doing sums or yes/no tests.
 */
package com.dorrevel.mcarfix.model;

/**
 * One of the signed-in user's part orders, as listed by Orders.
 * Fields are in the order Orders passes them.
 */
public class OrdersModel {

    /**
     * Fields mix snake_case and camelCase (dealer_id, bizName), while the getters are all
     * camelCase: getDealerId reads dealer_id and getRegNumbers reads reg_numbers.
     */
    private String dealer_id, bizName, part_name, orderNo, quantity, price, orderID, date, mileage,
            additional_cost, additional_services, part_number, chasis_number, make, model,
            part_condition, reg_numbers, installation, reg_code, bizPhone, yom,
            confirm_installation, payment_confirmation;

    /**
     * With twenty-three String parameters, the compiler cannot catch a misordered call. For
     * example, orderNo is fourth and orderID seventh, and additional_cost is tenth and
     * additional_services eleventh. Nothing here checks for null or empty values.
     */
    public OrdersModel(String dealer_id, String bizName, String part_name, String orderNo,
                       String quantity, String price, String orderID, String date, String mileage,
                       String additional_cost, String additional_services, String part_number,
                       String chasis_number, String make, String model, String part_condition,
                       String reg_numbers, String installation, String reg_code, String bizPhone,
                       String yom, String confirm_installation, String payment_confirmation) {
        this.dealer_id = dealer_id;
        this.bizName = bizName;
        this.part_name = part_name;
        this.orderNo = orderNo;
        this.quantity = quantity;
        this.price = price;
        this.orderID = orderID;
        this.date = date;
        this.mileage = mileage;
        // additional_cost is kept apart from price, so an order total has to add the two after
        // parsing; this class does no sum.
        this.additional_cost = additional_cost;
        this.additional_services = additional_services;
        this.part_number = part_number;
        this.chasis_number = chasis_number;
        this.make = make;
        this.model = model;
        this.part_condition = part_condition;
        this.reg_numbers = reg_numbers;
        this.installation = installation;
        this.reg_code = reg_code;
        this.bizPhone = bizPhone;
        this.yom = yom;
        // The installation and payment confirmation values are plain text, so whoever reads them
        // decides what counts as confirmed.
        this.confirm_installation = confirm_installation;
        this.payment_confirmation = payment_confirmation;
    }

    public String getDealerId() {
        return dealer_id;
    }

    public String getBizName() {
        return bizName;
    }

    public String getPartName() {
        return part_name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getDate() {
        return date;
    }

    public String getMileage() {
        return mileage;
    }

    public String getAdditionalCost() {
        return additional_cost;
    }

    public String getAdditionalServices() {
        return additional_services;
    }

    public String getPartNumber() {
        return part_number;
    }

    public String getChasisNumber() {
        return chasis_number;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getPartCondition() {
        return part_condition;
    }

    public String getRegNumbers() {
        return reg_numbers;
    }

    public String getInstallation() {
        return installation;
    }

    public String getRegCode() {
        return reg_code;
    }

    public String getBizPhone() {
        return bizPhone;
    }

    public String getYom() {
        return yom;
    }

    public String getConfirmInstallation() {
        return confirm_installation;
    }

    public String getPaymentConfirmation() {
        return payment_confirmation;
    }
}
