/*
 * Builds a pre-written price drop email from string resources and opens an email chooser addressed
 * to the given recipient. It then records the chosen prompt and the refund request on the
 * fragment.
 */
package app.pricedrop;

import android.view.View;

import com.welsavik.R;
import com.welsavik.common.ui.utils.BaseIntentFactory;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;

import java.text.ParseException;
import java.util.Date;

public class SendEmailClickListener implements View.OnClickListener {
    public final PriceDropRequestOptionFragment fragment;
    public final String originalDate;
    public final String itemName;
    public final String recipientEmail;

    public SendEmailClickListener(PriceDropRequestOptionFragment fragment, String originalDate, String itemName, String recipientEmail) {
        this.fragment = fragment;
        this.originalDate = originalDate;
        this.itemName = itemName;
        this.recipientEmail = recipientEmail;
    }


    @Override
    public void onClick(View v) {
        // The purchase date is parsed from the constructor string. If parsing fails, the null date
        // is still passed to getLongDate.
        Date purchaseDate = null;
        try {
            purchaseDate = DateUtils.parse(originalDate);
        } catch (ParseException e) {
            // Do nothing, purchase date stays null
        }
        // The effective date comes from the price drop and follows the same rule: a parse failure
        // leaves it null.
        Date effectiveDate = null;
        try {
            fragment.priceDrop.getEffectiveDate();
            effectiveDate = DateUtils.parse(fragment.priceDrop.getEffectiveDate());
        } catch (ParseException e) {
            // Do nothing, effectiveDate stays null
        }
        // The arguments fill the body resource in this order: product description, price, current
        // price, item name, purchase date, effective date. The resource's placeholders must keep
        // that order.
        String mailBodyText = String.format(fragment.getString(R.string.price_drop_email_body),
                fragment.priceDrop.getProductDescription(),
                Utilities.formatPrice(fragment.priceDrop.getPrice()),
                Utilities.formatPrice(fragment.priceDrop.getCurrentPrice()),
                itemName,
                DateUtils.getLongDate(fragment.getActivity(), purchaseDate, false),
                DateUtils.getLongDate(fragment.getActivity(), effectiveDate, false));

        String mailSubjectText = String.format(fragment.getString(R.string.price_drop_email_subject), itemName);
        // There is no try here, so an exception from starting the activity reaches the caller and
        // skips both tracking and the refund request.
        fragment.startActivity(BaseIntentFactory.createEmailIntent(recipientEmail, mailSubjectText, mailBodyText,
                fragment.getString(
                        R.string.send_email_chooser_title)));
        PriceDropRequestOptionFragment.trackPromptSelected(fragment, "Send Pre-written Email");
        PriceDropRequestOptionFragment.requestRefund(fragment);
    }
}
