package com.dallario.show.muse.bean;

import java.util.List;

/**
 * The shop page read with Gson: subscriptions on sale, the notes below them and the payment
 * methods offered ("weixin", "googleplay", "alipay").
 */
public class ShopBean {

    private List<SubscriptionsBean> subscriptions;
    private List<String> notes;
    private List<String> paymentMethods;

    public List<SubscriptionsBean> getSubscriptions() {
        return subscriptions;
    }

    public List<String> getNotes() {
        return notes;
    }

    public List<String> getPaymentMethods() {
        return paymentMethods;
    }

    public static class SubscriptionsBean {
        private String id;
        private String title;
        private String currency;
        private double price;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCurrency() {
            return currency;
        }

        public double getPrice() {
            return price;
        }
    }
}
