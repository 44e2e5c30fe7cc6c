/*
 * Models a shipment as a bean with nested value types for estimates, tracking history, the
 * shipper, a coded status and a destination address. Identity is the numeric key that
 * StringUtils.parseHref derives from href, used by equals. The merchant tracking link is cleaned
 * on read: escaped ampersands are restored, a wrapped target after "&U=" is URL-decoded, and
 * anything not starting with http is dropped. ShipmentStatus lists numeric states, but nothing
 * here converts Status.code to it.
 */
package com.welsavik.common.model;

import android.text.TextUtils;

import com.welsavik.common.utils.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class Shipment implements Serializable {

	/**
	 * A date range kept as the raw strings given; no parsing or ordering check is done.
	 */
	public static class Estimate implements Serializable {
		private String minDate;
		private String maxDate;

		/**
		 * Either date may be null; both are stored exactly as passed.
		 */
		public Estimate(String minDate, String maxDate)
		{
			this.minDate = minDate;
			this.maxDate = maxDate;
		}

		public String getMaxDate()
		{
			return this.maxDate;
		}

		public String getMinDate()
		{
			return this.minDate;
		}
	}

	/**
	 * One tracking event, with its timestamp kept as a string.
	 */
	public static class History implements Serializable {
		private String activity;
		private String locationString;
		private String timestamp;

		public String getActivity()
		{
			return this.activity;
		}

		public String getLocationString()
		{
			return this.locationString;
		}

		public String getTimestamp()
		{
			return this.timestamp;
		}

		public void setActivity(String activity)
		{
			this.activity = activity;
		}

		public void setLocationString(String locationString)
		{
			this.locationString = locationString;
		}

		public void setTimestamp(String timestamp)
		{
			this.timestamp = timestamp;
		}
	}

	/**
	 * Carrier reference; like Shipment, its key is parsed from its own href.
	 */
	public static class Shipper implements Serializable {
		private String href;
		private String logoUrl;
		private String name;

		public String getHref()
		{
			return this.href;
		}

		/**
		 * Parsed on every call, as in Shipment.getKey.
		 */
		public long getKey()
		{
			return StringUtils.parseHref(this.href);
		}

		public String getLogoUrl()
		{
			return this.logoUrl;
		}

		public String getName()
		{
			return this.name;
		}

		public void setHref(String value)
		{
			this.href = value;
		}

		public void setLogoUrl(String value)
		{
			this.logoUrl = value;
		}

		public void setName(String value)
		{
			this.name = value;
		}
	}

	/**
	 * Immutable pair of a numeric code and a text description, set only through the constructor.
	 */
	public static class Status implements Serializable {
		private int code;
		private String description;

		public Status(int code, String description)
		{
			this.code = code;
			this.description = description;
		}

		public int getCode()
		{
			return this.code;
		}

		public String getDescription()
		{
			return this.description;
		}
	}

	@SuppressWarnings("serial")
	public static class Address implements Serializable {
		private String locationString;
		private String postalCode;

		public String getLocationString()
		{
			return this.locationString;
		}

		public String getPostalCode()
		{
			return this.postalCode;
		}

		public void setLocationString(String value)
		{
			this.locationString = value;
		}

		public void setPostalCode(String value)
		{
			this.postalCode = value;
		}
	}

	/**
	 * Values run from -1 to 5, with UNGROUPED the only negative one; getValue returns that number.
	 */
	public static enum ShipmentStatus {
		UNGROUPED(-1),
		PENDING(0),
		SHIPPED(1),
		OUT_FOR_DELIVERY(2),
		DELIVERED(3),
        ERROR(4),
        UNKNOWN(5);

		private int value;
		ShipmentStatus(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	public boolean deleted;
	public Estimate deliveryEstimate;
	public String description;
	public Address destinationAddress;
	/**
	 * Holds Href values; the list is stored and returned as given, with no copy.
	 */
	public List<Href> emails;
	public List<History> history;
	public String href;
	public List<Item> items;
	public String merchantTrackingUrl;
	public Order order;
	public boolean pending;
	public String receivedDate;
	public ShipmentShare receivedShare;
	public boolean returned;
	public boolean scrapeError;
	public String scrapeShipper;
	public List<ShipmentShare> shares;
	public Shipper shipper;
	public String shippingDate;
	public Estimate shippingEstimate;
	public Status status;
	public String trackingNumber;
	public String trackingUrl;
	/**
	 * Starts true, unlike the other booleans, which start false when not set.
	 */
	public boolean updateOwner = true;

	/**
	 * received and createTime start at false and 0; they are public, so code may change them
	 * without the setters.
	 */
	public boolean received = false;
	public long createTime = 0;

	@Override
	public boolean equals(Object object)
	{
		// Equal keys make shipments equal even when their href strings differ.
		return object instanceof Shipment && ((Shipment) object).getKey() == this.getKey();
	}

	public long getCreateTime()
	{
		return this.createTime;
	}

	public Estimate getDeliveryEstimate()
	{
		return this.deliveryEstimate;
	}

	public String getDescription()
	{
		return this.description;
	}

	public Address getDestinationAddress()
	{
		return this.destinationAddress;
	}

	public List<Href> getEmails()
	{
		return this.emails;
	}

	public List<History> getHistory()
	{
		return this.history;
	}

	public String getHref()
	{
		return this.href;
	}

	public List<Item> getItems()
	{
		return this.items;
	}

	/**
	 * Recomputed from href on each call, so setHref changes the key and with it equals.
	 */
	public long getKey()
	{
		return StringUtils.parseHref(this.href);
	}

	public String getMerchantTrackingUrl()
	{
		String rval = null;
		// A null or empty stored URL returns null without further work.
		if (!TextUtils.isEmpty(this.merchantTrackingUrl)) {
			// The replace runs before the search, so an escaped "&amp;U=" is also found.
			rval = this.merchantTrackingUrl.replaceAll("&amp;", "&");
			// a wrapped link carries the real target URL-encoded after "&U="
			int urlPos = rval.indexOf("&U=");
			if (urlPos > 0) {
				try {
					// substring skips the three characters of "&U=", so everything after the
					// marker, including any later parameters, is decoded.
					rval = URLDecoder.decode(rval.substring(urlPos + 3));
				} catch (Exception e) {
					// Any decoding failure yields null, which the check below passes through.
					rval = null;
				}
			}
			// Keeps only results starting with "http" in any case, which also admits https; an
			// unwrapped "mailto:" link, for example, becomes null.
			rval = rval == null || rval.toLowerCase().startsWith("http") ? rval : null;
		}
		return rval;
	}

	public Order getOrder()
	{
		return this.order;
	}

	public String getReceivedDate()
	{
		return this.receivedDate;
	}

	public ShipmentShare getReceivedShare()
	{
		return this.receivedShare;
	}

	public String getScrapeShipper()
	{
		return this.scrapeShipper;
	}

	public List<ShipmentShare> getShares()
	{
		return this.shares;
	}

	public Shipper getShipper()
	{
		return this.shipper;
	}

	public String getShippingDate()
	{
		return this.shippingDate;
	}

	public Estimate getShippingEstimate()
	{
		return this.shippingEstimate;
	}

	public Status getStatus()
	{
		return this.status;
	}

	public String getTrackingNumber()
	{
		return this.trackingNumber;
	}

	public String getTrackingUrl()
	{
		return this.trackingUrl;
	}

	public boolean hasScrapeError()
	{
		return this.scrapeError;
	}

	public boolean isDeleted()
	{
		return this.deleted;
	}

	public boolean isPending()
	{
		return this.pending;
	}

	public boolean isReceived()
	{
		return this.received;
	}

	public boolean isReturned()
	{
		return this.returned;
	}

	/**
	 * True unless setUpdateOwner(false) ran or the field was assigned directly.
	 */
	public boolean isUpdateOwner()
	{
		return this.updateOwner;
	}

	public void setCreateTime(long value)
	{
		this.createTime = value;
	}

	public void setDeleted(boolean value)
	{
		this.deleted = value;
	}

	public void setDeliveryEstimate(Estimate value)
	{
		this.deliveryEstimate = value;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public void setDestinationAddress(Address value)
	{
		this.destinationAddress = value;
	}

	public void setEmails(List<Href> value)
	{
		this.emails = value;
	}

	public void setHistory(List<History> value)
	{
		this.history = value;
	}

	public void setHref(String value)
	{
		this.href = value;
	}

	public void setItems(List<Item> value)
	{
		this.items = value;
	}

	/**
	 * The raw value is kept; all cleanup happens on read in getMerchantTrackingUrl, so setter and
	 * getter need not round-trip.
	 */
	public void setMerchantTrackingUrl(String value)
	{
		this.merchantTrackingUrl = value;
	}

	public void setOrder(Order value)
	{
		this.order = value;
	}

	public void setPending(boolean value)
	{
		this.pending = value;
	}

	/**
	 * Sets only the flag; receivedDate and receivedShare are separate and left unchanged.
	 */
	public void setReceived(boolean value)
	{
		this.received = value;
	}

	public void setReceivedDate(String value)
	{
		this.receivedDate = value;
	}

	public void setReceivedShare(ShipmentShare value)
	{
		this.receivedShare = value;
	}

	public void setReturned(boolean value)
	{
		this.returned = value;
	}

	public void setScrapeError(boolean value)
	{
		this.scrapeError = value;
	}

	public void setScrapeShipper(String value)
	{
		this.scrapeShipper = value;
	}

	public void setShares(List<ShipmentShare> value)
	{
		this.shares = value;
	}

	public void setShipper(Shipper value)
	{
		this.shipper = value;
	}

	public void setShippingDate(String value)
	{
		this.shippingDate = value;
	}

	public void setShippingEstimate(Estimate value)
	{
		this.shippingEstimate = value;
	}

	public void setStatus(Status value)
	{
		this.status = value;
	}

	public void setTrackingNumber(String value)
	{
		this.trackingNumber = value;
	}

	public void setTrackingUrl(String value)
	{
		this.trackingUrl = value;
	}

	public void setUpdateOwner(boolean value)
	{
		this.updateOwner = value;
	}
}
