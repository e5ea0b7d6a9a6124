// Stand-in for the game's SDK framework (com.netease.ntunisdk.base), which is not served: a small
// working replacement with only the members this project calls.
package com.netease.ntunisdk.base;

public class OrderInfo {
    private final String orderId;
    private final String productId;
    private final String productName;
    private final float productCurrentPrice;
    private final int count;
    private final String orderCurrency;
    private int orderStatus;
    private String orderErrReason;

    public OrderInfo(String orderId, String productId, String productName, float productCurrentPrice,
                     int count, String orderCurrency) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.productCurrentPrice = productCurrentPrice;
        this.count = count;
        this.orderCurrency = orderCurrency;
    }

    public String getOrderId() { return orderId; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public float getProductCurrentPrice() { return productCurrentPrice; }
    public int getCount() { return count; }
    public String getOrderCurrency() { return orderCurrency; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String orderErrReason) { this.orderErrReason = orderErrReason; }
}
