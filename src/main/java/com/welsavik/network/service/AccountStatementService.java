/*
 * Fetches the account statement with one blocking GET and defines the shape the reply is read
 * into: a balance and a list of transactions, each with an amount, a description, a time and a
 * credit or debit type. The nested classes are public and static because they are declared inside
 * an interface.
 */
package com.welsavik.network.service;

import java.util.List;

import retrofit.http.GET;

public interface AccountStatementService {
    @GET("/account_statement")
    AccountStatementResponse getAccountStatement();


    /**
     * balance is boxed and can be null until set, yet setBalance takes an int and autoboxes it;
     * unboxing the result of getBalance when it is null throws a NullPointerException.
     */
    class AccountStatementResponse {
        public Integer balance;
        public List<Transaction> transactions;

        public Integer getBalance() {
            return balance;
        }

        public List<Transaction> getTransactions() {
            return transactions;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setTransactions(List<Transaction> transactions) {
            this.transactions = transactions;
        }

        public static class Transaction {

            /**
             * Plain strings to compare with type; type is a free string, so values other than
             * these two are kept unchanged.
             */
            public static String CREDIT = "credit";
            public static String DEBIT = "debit";

            /**
             * All four fields are boxed and read null until set, so a missing amount or time can
             * be told apart from zero.
             */
            public Integer amount;
            public String description;
            public Long time;
            public String type;

            public Integer getAmount() {
                return amount;
            }

            public String getDescription() {
                return description;
            }

            public Long getTime() {
                return time;
            }

            public String getType() {
                return type;
            }

            public void setAmount(Integer amount) {
                this.amount = amount;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setTime(Long time) {
                this.time = time;
            }

            public void setType(String type) {
                this.type = type;
            }

        }
    }
}
