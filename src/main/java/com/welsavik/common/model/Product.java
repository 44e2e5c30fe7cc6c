/*
 * Describes a product with its merchant, links and a price history of price and timestamp pairs.
 * Equality uses the numeric key that StringUtils.parseHref derives from href, so two products
 * whose different href strings parse to the same key are equal.
 */
package com.welsavik.common.model;

import com.welsavik.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
	/**
	 * One history entry: an int price and a long timestamp, with no unit conversion done here.
	 */
	public static class Price implements Serializable {
		private int price;
		private long timestamp;

		public int getPrice()
		{
			return this.price;
		}

		public long getTimestamp()
		{
			return this.timestamp;
		}

		public void setPrice(int price)
		{
			this.price = price;
		}

		public void setTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
		}
	}

	public String href;
	public Merchant merchant;
	public List<Price> priceHistory;
	public String productDescription;
	public String productImageUrl;
	public String productUrl;

	@Override
	public boolean equals(Object object)
	{
		// Compares parsed keys, not href text, so the result depends on parseHref for each href.
		return object instanceof Product && ((Product) object).getKey() == this.getKey();
	}

	public String getHref()
	{
		return this.href;
	}

	public long getKey()
	{
		return StringUtils.parseHref(this.href);
	}

	public Merchant getMerchant()
	{
		return this.merchant;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this product.
	 */
	public List<Price> getPriceHistory()
	{
		return priceHistory;
	}

	public String getProductDescription()
	{
		return this.productDescription;
	}

	public String getProductImageUrl()
	{
		return this.productImageUrl;
	}

	public String getProductUrl()
	{
		return this.productUrl;
	}

	public void setHref(String value)
	{
		this.href = value;
	}

	public void setMerchant(Merchant value)
	{
		this.merchant = value;
	}

	public void setPriceHistory(List<Price> priceHistory)
	{
		this.priceHistory = priceHistory;
	}

	public void setProductDescription(String value)
	{
		this.productDescription = value;
	}

	public void setProductImageUrl(String value)
	{
		this.productImageUrl = value;
	}

	public void setProductUrl(String value)
	{
		this.productUrl = value;
	}
}
