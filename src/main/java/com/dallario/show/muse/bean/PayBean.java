package com.dallario.show.muse.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of PUT /v2/shop/order for WeChat Pay, read with Gson: the order and the signed prepay
 * fields that the WeChat pay request takes.
 */
public class PayBean {

    private OrderBean order;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * "package" is a Java keyword, so the field carries the key in its annotation.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public OrderBean getOrder() {
        return order;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }

    public static class OrderBean {
        private String orderNo;

        public String getOrderNo() {
            return orderNo;
        }
    }
}
