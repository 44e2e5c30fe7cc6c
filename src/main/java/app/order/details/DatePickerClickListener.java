/*
 * Opens the date-picker dialog preset to the order's date text, falling back to the current date.
 */
package app.order.details;

import android.os.Bundle;
import android.view.View;

import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.ui.details.EditOrderFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DatePickerClickListener implements View.OnClickListener {
    public final EditOrderFragment fragment;
    public final String dateText;
    public DatePickerClickListener(EditOrderFragment fragment, String dateText) {
        this.fragment = fragment;
        this.dateText = dateText;
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        Date d = null;
        // A null text, or one DateUtils cannot parse, leaves d null, so the picker opens on now
        // instead of failing.
        try {
            if (dateText != null) {
                d = DateUtils.parse(dateText);
            }
        } catch (ParseException p) {
        }
        if (d == null) {
            d = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // The picker receives the date as a Calendar under key_calendar in the dialog arguments.
        b.putSerializable("key_calendar", c);
        DialogFragmentManager.showDialogFragment(fragment.getActivity(),
                DialogFragmentManager.DialogType.DATE_PICKER,
                b);

    }
}
