/*
 * Maps the transaction history response with Gson into a list of entries, each with a date, title,
 * currency and amount, all kept as strings.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * The user's transactions read with Gson. amount is text, shown as it comes.
 */
public class UserRecordBean {

    private List<TransactionsBean> transactions;

    public List<TransactionsBean> getTransactions() {
        return transactions;
    }

    public static class TransactionsBean {
        /**
         * The date is kept as the text the server sends; nothing here parses it into a date.
         */
        private String createdAt;
        private String title;
        private String currency;
        private String amount;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getTitle() {
            return title;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAmount() {
            return amount;
        }
    }
}
