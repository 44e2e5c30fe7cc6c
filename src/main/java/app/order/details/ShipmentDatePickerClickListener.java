/*
 * Opens the date-picker dialog set to the delivery date shown in the edit-shipment fragment. The
 * field's text is parsed as a long date, formatted with DateUtils.format, parsed back into a Date,
 * and put in a Calendar under "key_calendar". When the field is empty or that parse fails, the
 * picker starts at the current time.
 */
package app.order.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.ui.details.EditShipmentFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class ShipmentDatePickerClickListener implements View.OnClickListener {
    public final EditShipmentFragment fragment;

    public ShipmentDatePickerClickListener(EditShipmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String dateText = fragment.deliveryDateText.getText().toString().trim();
        String messageDate = null;
        if (!TextUtils.isEmpty(dateText)) {
            // The long-form text becomes DateUtils' default string form here and is parsed back
            // below, so the dialog gets a Date.
            Date receivedDate = DateUtils.parseLongDate(fragment.getActivity(), dateText);
            messageDate = DateUtils.format(receivedDate);
            Timber.tag("EditShipmentFragment").v("date " + dateText + " recevedDate " + messageDate + ", " + messageDate);
        }

        Bundle bundle = new Bundle();
        Date date = null;
        if (messageDate != null) {
            try {
                date = DateUtils.parse(messageDate);
            } catch (ParseException e) {
                // ignore - and just make date be now
            }
        }

        if (date == null) {
            // null received date, default to now
            date = new Date();
        }

        // set current initial date
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone and locale; only its time is replaced by
        // the chosen date.
        calendar.setTime(date);
        bundle.putSerializable("key_calendar", calendar);
        DialogFragmentManager.showDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.DATE_PICKER, bundle);
    }
}
