package com.welsavik.common.utils;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Shipment;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

public class SortHelper {

  public static Comparator<Shipment> comparatorActiveShipments = new Comparator<Shipment>() {

    @Override public int compare(Shipment one, Shipment two) {

      int itemStatusOne = one.getStatus().getCode();
      int itemStatusTwo = two.getStatus().getCode();
      Long itemIdOne = one.getKey();
      Long itemIdTwo = two.getKey();

      //check for delivered
      if (itemStatusOne == Shipment.ShipmentStatus.DELIVERED.getValue()
          && itemStatusTwo == Shipment.ShipmentStatus.DELIVERED.getValue()) {
        return itemIdOne.compareTo(itemIdTwo);
      } else if (itemStatusOne == Shipment.ShipmentStatus.DELIVERED.getValue()) {
        //delivered goes first
        return -1;
      } else if (itemStatusTwo == Shipment.ShipmentStatus.DELIVERED.getValue()) {
        //delivered goes first
        return 1;
      }

      //all other cases are sorted by est delivery date and then shipping date
      return compareEstDeliveryDateShippingDate(one, two);
    }
  };

  public static Comparator<Item> comparatorItems = new Comparator<Item>() {
    @Override public int compare(Item o1, Item o2) {
      //sort price in descending order

      Integer priceOne = o1.getPrice() == null ? 0 : o1.getPrice();
      Integer priceTwo = o2.getPrice() == null ? 0 : o2.getPrice();

      return priceTwo.compareTo(priceOne);
    }
  };

  private static int compareEstDeliveryDateShippingDate(Shipment one, Shipment two) {

    int itemStatusOne = one.getStatus().getCode();
    int itemStatusTwo = two.getStatus().getCode();
    boolean hasStatusOne = itemStatusOne == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue();
    boolean hasStatusTwo = itemStatusTwo == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue();

    Long itemIdOne = one.getKey();
    Long itemIdTwo = two.getKey();

    Date oneShippingDate = null, twoShippingDate = null;

    //out for delivery items go to the top
    if (hasStatusOne && !hasStatusTwo) {
      return -1;
    } else if (!hasStatusOne && hasStatusTwo) {
      //out for delivery items go to the top
      return 1;
    }

    Shipment.Estimate estOne = one.getDeliveryEstimate();
    Date dateOne = null;
    try {
      dateOne = estOne == null || estOne.getMinDate() == null ? null
          : DateUtils.parse(estOne.getMinDate());
    } catch (ParseException e) {
      // no estimated date
    }

    Shipment.Estimate estTwo = two.getDeliveryEstimate();

    Date dateTwo = null;

    try {
      dateTwo = estTwo == null || estTwo.getMinDate() == null ? null
          : DateUtils.parse(estTwo.getMinDate());
    } catch (ParseException e) {
      // no estimated date
    }

    if (dateTwo != null && dateOne != null) {
      //compare by date
      int result = dateOne.compareTo(dateTwo);

      if (result != 0) {
        return result;
      }

      //if ties, then compare by shipping date; a missing or unparsable shipping date keeps the
      //estimated date
      oneShippingDate = dateOne;
      twoShippingDate = dateTwo;
      try {
        oneShippingDate = one.getShippingDate() == null ? oneShippingDate
            : DateUtils.parse(one.getShippingDate());
      } catch (ParseException e) {
        // keep the estimated date
      }

      try {
        twoShippingDate = two.getShippingDate() == null ? twoShippingDate
            : DateUtils.parse(two.getShippingDate());
      } catch (ParseException e) {
        // keep the estimated date
      }

      if (oneShippingDate != null && twoShippingDate != null) {
        //the more latest one is placed before, so swap order
        int resultShipped = twoShippingDate.compareTo(oneShippingDate);
        if (resultShipped != 0) {
          return resultShipped;
        }
      } else if (twoShippingDate != null) {
        //put the one which is not null first i.e. two has shipping date
        return 1;
      } else if (oneShippingDate != null) {
        //put the one which is not null first, i.e. one has shipping date
        return -1;
      }
    } else if (dateTwo != null) {
      //put the one which is not null first i.e. two has a date
      return 1;
    } else if (dateOne != null) {
      //put the one which is not null first, i.e. one has a date
      return -1;
    }

    //comparison on basis of key in last case
    return itemIdOne.compareTo(itemIdTwo);
  }
}
