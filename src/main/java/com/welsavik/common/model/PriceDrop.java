/*
 * Models a price drop record with Gson-mapped fields, a Status enum and derived checks. Identity
 * is by href: two records with equal href strings, or both null, are equal. The current price is
 * the price minus the drop amount, and each is* check compares status with one constant, so a null
 * status makes all of them false.
 */
package com.welsavik.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceDrop implements Serializable {
	/**
	 * Each constant carries the same text as its Gson serialized name, and toString returns that
	 * text, so toString and fromString round-trip for every value.
	 */
	public static enum Status {
	    @SerializedName("USER_REQUESTED")
		USER_REQUESTED("USER_REQUESTED"),

        @SerializedName("TRACKING")
    	TRACKING("TRACKING"),

		@SerializedName("ACTIVE")
        ACTIVE("ACTIVE"),

		@SerializedName("EXPIRED")
        EXPIRED("EXPIRED"),

		@SerializedName("REQUESTED")
		REQUESTED("REQUESTED"),

		@SerializedName("RECEIVED")
		RECEIVED("RECEIVED"),

        @SerializedName("INVALID")
        INVALID("INVALID");

		private final String text;

		private Status(final String text) {
			this.text = text;
		}

		/**
		 * Starts at INVALID, so null, unknown text and "INVALID" itself all map to INVALID;
		 * matching is case-sensitive, so "active" also gives INVALID.
		 */
		public static Status fromString(String value) {
			Status rval = INVALID;
			if (value != null) {
		        if (value.equals("TRACKING")) {
					rval = TRACKING;
				} else if (value.equals("ACTIVE")) {
		            rval = ACTIVE;
		        } else if (value.equals("EXPIRED")) {
		            rval = EXPIRED;
		        } else if (value.equals("REQUESTED")) {
		            rval = REQUESTED;
		        } else if (value.equals("RECEIVED")) {
			        rval = RECEIVED;
		        } else if (value.equals("USER_REQUESTED")) {
		            rval = USER_REQUESTED;
		        }
			}
			return rval;
		}

		@Override
		public String toString () {
			return this.text;
		}
	}

	/**
	 * Subtracted from price by getCurrentPrice; either may be null.
	 */
	public Integer amount;
	public String effectiveDate;
	public String expiryDate;
	public String href;
	public boolean deleted;
	public String invalidReason;
	public Item item;
	public Merchant merchant;
	public Order order;
	public Integer price;
	public String productDescription;
	public String productImageUrl;
	public String productUrl;
	public String receivedDate;
	public String requestedDate;
	public String requester;
   	/**
   	 * Gson fills this from the "status" JSON field using the constants' serialized names.
   	 */
   	@SerializedName("status")
	public Status status;

	@Override
	public boolean equals(Object object)
	{
		// TextUtils.equals treats two null hrefs as equal, so records without an href all compare
		// equal.
		return object instanceof PriceDrop && TextUtils.equals(((PriceDrop) object).getHref(), this.getHref());
	}

	public Integer getAmount() {
		return this.amount;
	}

	public Integer getCurrentPrice()
	{
		// Both must be present; for example price 2500 and amount 500 give 2000, while either null
		// gives null instead of an unboxing NullPointerException.
		return (this.price == null || this.amount == null)
			? null : this.price - this.amount;
	}

	public String getEffectiveDate() {
		return this.effectiveDate;
	}

	public String getExpiryDate() {
		return this.expiryDate;
	}

	public String getHref() {
		return this.href;
	}

	public String getInvalidReason() {
		return this.invalidReason;
	}

	public Item getItem() {
		return this.item;
	}

	public Merchant getMerchant() {
		return this.merchant;
	}

	public Order getOrder() {
		return this.order;
	}

	public Integer getPrice() {
		return this.price;
	}

	public String getProductDescription() {
		return this.productDescription;
	}

	public String getProductImageUrl() {
		return this.productImageUrl;
	}

	public String getProductUrl() {
		return this.productUrl;
	}

	public String getReceivedDate() {
		return this.receivedDate;
	}

	public String getRequestedDate() {
		return this.requestedDate;
	}

	public String getRequester() {
		return this.requester;
	}

	public Status getStatus() {
		return this.status;
	}

	public boolean isActive()
	{
		// Comparing enum constants by reference is enough and keeps a null status from throwing.
		return Status.ACTIVE == this.status;
	}

	public boolean isDeleted()
	{
		return this.deleted;
	}

	public boolean isExpired()
	{
		return Status.EXPIRED == this.status;
	}

	public boolean isInvalid()
	{
		// A null status is not INVALID, so this stays false until a status is set.
		return Status.INVALID == this.status;
	}

	public boolean isReceived()
	{
		return Status.RECEIVED == this.status;
	}

	public boolean isRequested()
	{
		return Status.REQUESTED == this.status;
	}

    public boolean isTracking() { return Status.TRACKING == this.status; }

	public void setAmount(Integer value) {
		this.amount = value;
	}

	public void setDeleted(boolean value)
	{
		this.deleted = value;
	}

	public void setEffectiveDate(String value) {
		this.effectiveDate = value;
	}

	public void setExpiryDate(String value) {
		this.expiryDate = value;
	}

	public void setHref(String value) {
		this.href = value;
	}

	public void setInvalidReason(String value) {
		this.invalidReason = value;
	}

	public void setItem(Item value) {
		this.item = value;
	}

	public void setMerchant(Merchant value) {
		this.merchant = value;
	}

	public void setOrder(Order value) {
		this.order = value;
	}

	public void setPrice(Integer value) {
		this.price = value;
	}

	public void setProductDescription(String value) {
		this.productDescription = value;
	}

	public void setProductImageUrl(String value) {
		this.productImageUrl = value;
	}

	public void setProductUrl(String value) {
		this.productUrl = value;
	}

	public void setReceivedDate(String value) {
		this.receivedDate = value;
	}

	public void setRequestedDate(String value) {
		this.requestedDate = value;
	}

	public void setRequester(String value) {
		this.requester = value;
	}

	/**
	 * No check is made; any status, including null, may be set and changes every is* result.
	 */
	public void setStatus(Status value) {
		this.status = value;
	}
}
