/*
 * Opens the date picker for the edit-item screen, seeded from the fragment's delivery date text.
 * The trimmed text is parsed with parseLongDate, reformatted with format, parsed again into a Date
 * and passed as a Calendar under key_calendar to DialogFragmentManager; if the text is empty or
 * the final parse fails, the current date is used instead.
 */
package app.purchases;

import timber.log.Timber;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.ui.purchase.EditItemFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class EditItemDateClickListener implements View.OnClickListener {
    public final EditItemFragment fragment;

    public EditItemDateClickListener(final EditItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String date = fragment.deliveryDateText.getText().toString().trim();
        String recevedDate = null;
        // Skipped for blank text, which leaves recevedDate null so the today fallback applies.
        if (!TextUtils.isEmpty(date)) {
            recevedDate = DateUtils.format(DateUtils.parseLongDate(fragment.getActivity(), date));
            Timber.tag("EditItemFragment").v("date " + date + " recevedDate " + recevedDate + ", " + recevedDate);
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
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(parsedDate);
        // Calendar is Serializable, so it can travel in the Bundle as is.
        args.putSerializable("key_calendar", calendar1);
        DialogFragmentManager.showDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.DATE_PICKER, args);
    }
}
