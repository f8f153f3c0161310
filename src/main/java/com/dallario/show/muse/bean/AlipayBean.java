package com.dallario.show.muse.bean;

/**
 * Answer of PUT /v2/shop/order for Google Play, read with Gson: the order number and the Play
 * SKU to buy.
 */
public class AlipayBean {

    private OrderBean order;

    public OrderBean getOrder() {
        return order;
    }

    public static class OrderBean {
        private String orderNo;
        private String subscriptionId;

        public String getOrderNo() {
            return orderNo;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }
    }
}
