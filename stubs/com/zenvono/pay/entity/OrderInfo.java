/*
 * Stand-in for the vendor SDK's order (com.zenvono.pay), which no registry serves.
 */
package com.zenvono.pay.entity;

public class OrderInfo {
    private final String orderId;
    private final String amount;

    public OrderInfo(String orderId, String amount, String subject, String body) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }
}
