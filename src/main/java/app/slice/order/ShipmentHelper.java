/*
 * Turns a shipment's status code and delivery dates into display strings and icon ids.
 * getStatusAndEstimate is the main path: it parses the estimate and received-date strings, then
 * branches on the status code. It delegates to getEstimateText for shipped and error shipments,
 * while its pending branch runs its own variant of the same date logic with different strings.
 * getStatusText gives only the headline text, isSameShipment compares two shipments field by
 * field, and getStatusIcons picks drawables from two flags. All methods are static and share only
 * the cached status codes.
 */
package app.slice.order;

import android.content.Context;

import com.welsavik.R;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

public class ShipmentHelper {

    /**
     * Status codes cached once as ints, so the branches in getStatusAndEstimate can compare them
     * directly with getStatus().getCode().
     */
    private static final int PENDING = Shipment.ShipmentStatus.PENDING.getValue();
    private static final int SHIPPED = Shipment.ShipmentStatus.SHIPPED.getValue();
    private static final int UNKNOWN = Shipment.ShipmentStatus.UNKNOWN.getValue();
    private static final int ERROR = Shipment.ShipmentStatus.ERROR.getValue();
    private static final int OUT_FOR_DELIVERY = Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue();
    private static final int DELIVERED = Shipment.ShipmentStatus.DELIVERED.getValue();

    /**
     * Nulls are turned into "" first, so a null and an empty tracking number, shipper name or
     * received date count as equal. Both getStatus() results must be non-null. The fields are
     * checked in order, and the first difference returns false.
     */
    public static boolean isSameShipment(Shipment shipment, Shipment shipment1) {
        String trackingNumber = shipment.getTrackingNumber() != null
            ? shipment.getTrackingNumber(): "";
        String shipperName = shipment.getShipper() != null && shipment.getShipper().getName() != null
            ? shipment.getShipper().getName(): "";
        int status = shipment.getStatus().getCode();
        String receivedDate = shipment.getReceivedDate() != null ? shipment.getReceivedDate(): "";

        String aTrackingNumber = shipment1.getTrackingNumber() != null
            ? shipment1.getTrackingNumber(): "";
        String aShipperName = shipment1.getShipper() != null && shipment1.getShipper().getName() != null
            ? shipment1.getShipper().getName(): "";
        int aStatus = shipment1.getStatus().getCode();
        String aReceivedDate = shipment1.getReceivedDate() != null ? shipment1.getReceivedDate(): "";

        if (!trackingNumber.equals(aTrackingNumber)) return false;
        if (!shipperName.equals(aShipperName)) return false;
        if (status != aStatus) return false;
        if (!receivedDate.equals(aReceivedDate)) return false;
        return true;
    }

    /**
     * A null shipper, or one whose name is not Shipper.UNKNOWN, gives false.
     */
    public static boolean isUnknownShipper(Shipment.Shipper bShipper){
        if (bShipper != null && Shipper.UNKNOWN.equals(bShipper.getName())) return true;
        return false;
    }

    /**
     * Pending shipments show the same shipped text as shipped ones. A code that matches none of
     * the listed statuses falls back on the received date: present means delivered, absent means
     * shipped.
     */
    public static String getStatusText(Context context, Shipment shipment) {
        String statusText;

        int status = shipment.getStatus().getCode();
        if (status == Shipment.ShipmentStatus.UNGROUPED.getValue()) {
            statusText = context.getString(R.string.shipment_purchased);
        } else if (status == Shipment.ShipmentStatus.PENDING.getValue()) {
            statusText = context.getString(R.string.shipment_shipped);
        } else if (status == Shipment.ShipmentStatus.SHIPPED.getValue()) {
            statusText = context.getString(R.string.shipment_shipped);
        } else if (status == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue()) {
            statusText = context.getString(R.string.shipment_out_for_delivery);
        } else if (status == Shipment.ShipmentStatus.DELIVERED.getValue()) {
            statusText = context.getString(R.string.shipment_delivered);
        } else if (shipment.getReceivedDate() != null) {
            statusText = context.getString(R.string.shipment_delivered);
        } else {
            statusText = context.getString(R.string.shipment_shipped);
        }

        return statusText;
    }

    /**
     * Builds the status text and the estimate text from the estimated delivery dates.
     * Uses the min/max range if it is valid, otherwise a single one of the dates.
     * @return array of status text and estimate text
     */
    public static String[] getEstimateText(Context context, Date minDate, Date maxDate) {
        // The result holds the status text at index 0 and the estimate text at index 1. Both start
        // as "".
        boolean minAndMaxAreValid = false;
        String statusText = "";
        String estimateText = "";

        // First, check if a shipment has min and max dates
        if(minDate != null && maxDate != null) {
            int daysUntilMinDate = DateUtils.daysUntilToday(minDate);
            int daysUntilMaxDate = DateUtils.daysUntilToday(maxDate);

            // The range is used only when min comes strictly before max and max is still ahead.
            // For example, min -2 and max 3 shows today's date as the start and reports 0 to 3
            // days away; min 5 and max 5 fails the first test.
            if(daysUntilMinDate < daysUntilMaxDate) {
                if (daysUntilMaxDate > 0) {
                    String maxDateString = DateUtils.getMonthDay(context, maxDate, false);
                    String minDateString = "";
                    if (daysUntilMinDate >= 0) {
                        minDateString = DateUtils.getMonthDay(context, minDate, false);
                    } else {
                        // A start date that has already passed is clamped to today, both in the
                        // date shown and in the day count passed to the format.
                        minDateString = DateUtils.getMonthDay(context, new Date(), false);
                        daysUntilMinDate = 0;
                    }
                    statusText = String.format(context.getString(R.string.shipment_min_max_days_away),
                        daysUntilMinDate, daysUntilMaxDate);
                    estimateText = String.format(
                        context.getString(R.string.shipment_expected_between),
                        minDateString, maxDateString);
                    minAndMaxAreValid = true;
                } else {
                    // Invalid dates (min >= max or max <= today)
                    minDate = null;
                }
            } else {
                // Invalid dates (min >= max or max <= today)
                minDate = null;
            }
        }

        // Next, if min and max are not valid, fall back to a single date
        if(!minAndMaxAreValid) {
            Date oneOfDates;
            // Clearing minDate above makes this pick maxDate whenever a range was rejected. So min
            // 5 and max 5 continues as a single date 5 days away.
            if(minDate != null) {
                oneOfDates = minDate;
            } else if(maxDate != null) {
                oneOfDates = maxDate;
            } else {
                // With no dates at all, the result is the shipped headline with an
                // unknown-estimate text.
                statusText = context.getString(R.string.shipment_shipped);
                estimateText = context.getString(R.string.shipment_est_delivery_unknown);
                oneOfDates = null;
            }
            if(oneOfDates != null) {
                int daysUntilDate = DateUtils.daysUntilToday(oneOfDates);
                String oneOfDatesString = DateUtils.getMonthDayWithWeekday(context, oneOfDates, false);

                // Unlike the pending branch in getStatusAndEstimate, a date one day away gets its
                // own tomorrow strings here, and dates are shown with the weekday. Negative counts
                // report past due along with the date.
                if (daysUntilDate > 1) {
                    statusText = String.format(context.getString(R.string.shipment_days_away),
                        daysUntilDate);
                    estimateText = String.format(
                        context.getString(R.string.shipment_expected_on),
                        oneOfDatesString);
                } else if (daysUntilDate == 1) {
                    statusText = context.getString(R.string.shipment_day_away);
                    estimateText = context.getString(R.string.shipment_expected_tomorrow);
                } else if (daysUntilDate == 0) {
                    statusText = String.format(context.getString(R.string.shipment_arrives_today));
                    estimateText = context.getString(R.string.shipment_expected_today);
                } else {
                    statusText = context.getString(R.string.shipment_past_due);
                    estimateText = String.format(
                        context.getString(R.string.shipment_est_delivery_was),
                        oneOfDatesString);
                }
            }
        }
        return new String[]{statusText, estimateText};
    }

    /**
     * Returns status text and estimate text. The estimate stays "" for ungrouped shipments and for
     * status codes that none of the branches handle.
     */
    public static String[] getStatusAndEstimate(Context context, Shipment shipment) {
        String statusText = "";
        String estimateText = "";

        Date minDate = null, maxDate = null;
        boolean isRefund = shipment.isReturned();
        // Estimate dates are read unless the shipment is returned and its status code is 4; in
        // that case both dates stay null.
        if (!isRefund || shipment.getStatus().getCode() != 4) {
            Shipment.Estimate estimate = shipment.getDeliveryEstimate();
            if (estimate != null) {
                if (estimate.getMinDate() != null) {
                    try {
                        // A string that fails to parse is ignored and leaves the date null, which
                        // the branches below treat as missing.
                        minDate = DateUtils.parse(estimate.getMinDate());
                    } catch (ParseException e) {

                    }
                }
                if (estimate.getMaxDate() != null) {
                    try {
                        maxDate = DateUtils.parse(estimate.getMaxDate());
                    } catch (ParseException e1) {

                    }
                }
            }
        }

        Date receivedDate = null;
        if (shipment.getReceivedDate() != null) {
            try {
                receivedDate = DateUtils.parse(shipment.getReceivedDate());
            } catch (ParseException e) {

            }
        }

        int status = shipment.getStatus().getCode();
        // Pending keeps the shipped headline unless the single fallback date has passed, which
        // switches it to past due.
        if (status == PENDING) {
            statusText = context.getString(R.string.shipment_shipped);

            boolean minAndMaxAreValid = false;

            if (minDate != null && maxDate != null) {
                int daysUntilMinDate = DateUtils.daysUntilToday(minDate);
                int daysUntilMaxDate = DateUtils.daysUntilToday(maxDate);

                // Same range test as getEstimateText, but only the estimate text is set here. A
                // past start date is replaced by today without resetting its day count, which is
                // not used afterwards.
                if(daysUntilMinDate < daysUntilMaxDate) {
                    if (daysUntilMaxDate > 0) {
                        String maxDateString = DateUtils.getMonthDay(context, maxDate, false);
                        String minDateString = "";
                        if (daysUntilMinDate >= 0) {
                            minDateString = DateUtils.getMonthDay(context, minDate, false);
                        } else {
                            minDateString = DateUtils.getMonthDay(context, new Date(), false);
                        }
                        estimateText = String.format(
                            context.getString(R.string.shipment_est_between),
                            minDateString, maxDateString);
                        minAndMaxAreValid = true;
                    } else {
                        // Invalid dates (min >= max or max <= today)
                        minDate = null;
                    }
                } else {
                    // Invalid dates (min >= max or max <= today)
                    minDate = null;
                }
            }

            // Next, if min and max are not valid, fall back to a single date
            if (!minAndMaxAreValid) {
                Date oneOfDates = null;
                if (minDate != null) {
                    oneOfDates = minDate;
                } else if (maxDate != null) {
                    // Show max date if only that exists
                    oneOfDates = maxDate;
                } else {
                    // Show can't get delivery date
                    estimateText = context.getString(R.string.shipment_est_delivery_unknown);
                }
                if (oneOfDates != null) {
                    int daysUntilDate = DateUtils.daysUntilToday(oneOfDates);
                    String oneOfDatesString = DateUtils.getMonthDay(context, oneOfDates, false);

                    // Here a date one day away counts like any other future day and gets the
                    // on-date text, and dates are shown without the weekday.
                    if (daysUntilDate > 0) {
                        estimateText = String.format(
                            context.getString(R.string.shipment_est_on),
                            oneOfDatesString);
                    } else if (daysUntilDate == 0) {
                        estimateText = context.getString(R.string.shipment_est_today);
                    } else {
                        statusText = context.getString(R.string.shipment_past_due);
                        estimateText = String.format(
                            context.getString(R.string.shipment_est_delivery_was),
                            oneOfDatesString);
                    }
                }
            }
        } else if (status == SHIPPED) {
            statusText = context.getString(R.string.shipment_shipped);
            // getEstimateText may replace the shipped headline with its own date-based headline,
            // such as days away, tomorrow, today or past due.
            String[] dateStrings = getEstimateText(context, minDate, maxDate);
            if (dateStrings[0] != null) {
                statusText = dateStrings[0];
            }
            if (dateStrings[1] != null) {
                estimateText = dateStrings[1];
            }
        } else if (status == OUT_FOR_DELIVERY) {
            statusText = context.getString(R.string.shipment_out_for_delivery);
            // Out for delivery is always reported as expected today, whatever the estimate dates
            // say.
            estimateText = context.getString(R.string.shipment_expected_today);
        } else if (status == DELIVERED) {
            statusText = context.getString(R.string.shipment_delivered);

            if (receivedDate != null) {
                // Counts of 0 and -1 get the short today and yesterday texts; any other count,
                // including a future one, shows the full month, day and year.
                int daysDelivered = DateUtils.daysUntilToday(receivedDate);
                if (daysDelivered == 0) {
                    estimateText = context.getString(R.string.shipment_delivered_today_short);
                } else if (daysDelivered == -1) {
                    estimateText = context.getString(R.string.shipment_delivered_yesterday_short);
                } else {
                    estimateText = String.format(
                    context.getString(R.string.shipment_delivered_short),
                    DateUtils.getMonthDayYear(context, receivedDate, false));
                }
            } else {
                estimateText = context.getString(R.string.shipment_delivery_date_not_found);
            }
        } else if (status == Shipment.ShipmentStatus.UNGROUPED.getValue()) {
            statusText = context.getString(R.string.shipment_purchased);
        } else {
            // Codes handled by none of the branches above, including UNKNOWN and ERROR, base the
            // headline on whether a received date exists.
            statusText = shipment.getReceivedDate() != null
                        ? context.getString(R.string.shipment_delivered)
                        : context.getString(R.string.shipment_shipped);

            if (status == UNKNOWN) {
                estimateText = context.getString(R.string.shipment_details_status_is_unknown);
            } else if (status == ERROR) {
                String errorString = context.getString(R.string.shipment_details_status_in_error);
                // For an error status, only the estimate half of getEstimateText is used, so the
                // headline stays delivered or shipped.
                String[] dateStrings = getEstimateText(context, minDate, maxDate);
                if (dateStrings[1] != null) {
                    estimateText = dateStrings[1];
                } else {
                    estimateText = errorString;
                }
            }
        }
        return new String[]{statusText, estimateText};
    }

    /**
     * Index 0 holds the status icon and index 1 the flag. The light theme uses the same status
     * icon for both states, so then only the flag drawable differs between delivered and not
     * delivered.
     */
    public static int[] getStatusIcons(boolean statusContainsDelivered, boolean lightTheme) {
        int[] icons = new int[2];

        if (statusContainsDelivered) {
            if (lightTheme) {
                icons[0] = R.drawable.ic_shareshipment_icon_white;
            } else {
                icons[0] = R.drawable.ic_delivered;
            }
            icons[1] = R.drawable.ic_flag;
        } else {
            if (lightTheme) {
                icons[0] = R.drawable.ic_shareshipment_icon_white;
            } else {
                icons[0] = R.drawable.ic_shipped;
            }
            icons[1] = R.drawable.ic_flag_yellow;

        }
        return icons;
    }
}
