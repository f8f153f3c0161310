package com.dallario.show.muse.bean;

/**
 * Order status read with Gson after a payment; status 5 means paid.
 */
public class WechatStatusBean {

    private OrderBean order;

    public OrderBean getOrder() {
        return order;
    }

    public static class OrderBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
