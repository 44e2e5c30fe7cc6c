/*
 * Opens the date picker for the add-item screen, seeded from the text in the fragment's delivery
 * date field. On click the trimmed text is parsed with parseLongDate, reformatted with format and
 * parsed back into a Date, then passed as a Calendar in the dialog arguments; empty text or a
 * failed parse falls back to the current date.
 */
package app.purchases;

import timber.log.Timber;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.ui.purchase.AddItemFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AddItemDateClickListener implements View.OnClickListener {
    public final AddItemFragment fragment;

    public AddItemDateClickListener(final AddItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String date = fragment.deliveryDate.getText().toString().trim();
        String recevedDate = null;
        if (!TextUtils.isEmpty(date)) {
            // The text goes through parseLongDate with the activity, then format; the resulting
            // string is parsed back to a Date below.
            recevedDate = DateUtils.format(DateUtils.parseLongDate(fragment.getActivity(), date));
            Timber.tag("AddItemFragment").v("date " + date + " recevedDate " + recevedDate + ", "
                    + DateUtils.parseLongDate(fragment.getActivity(), date));
        }
        Bundle args = new Bundle();
        Date parsedDate = null;
        if (recevedDate != null) {
            try {
                parsedDate = DateUtils.parse(recevedDate);
            } catch (ParseException e) {
                // fall back to today below
            }
        }
        // Covers both the empty field and a ParseException, so the picker always receives a
        // Calendar.
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(parsedDate);
        args.putSerializable("key_calendar", calendar1);
        DialogFragmentManager.showDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.DATE_PICKER, args);
    }
}
