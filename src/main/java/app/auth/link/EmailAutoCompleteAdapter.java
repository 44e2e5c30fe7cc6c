/*
 * Feeds an autocomplete dropdown with whole email addresses built from what the user has typed so
 * far. The filter passes the typed text to generateEmails, which splits it at the first "@", keeps
 * the name part and pairs it with each entry of domains that the typed domain part matches.
 * publishResults swaps the result into suggestions, which getCount and getItem read instead of the
 * base adapter's own items.
 */
package app.auth.link;

import timber.log.Timber;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.welsavik.common.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class EmailAutoCompleteAdapter extends ArrayAdapter implements Filterable {

  /**
   * Fixed candidate domains; their order here is the order the suggestions appear in.
   */
  public String[] domains = new String[]{ "gmail.com","yahoo.com","outlook.com","hotmail.com","aol.com","icloud.com" };
  public ArrayList<String> suggestions = new ArrayList<>();

  public EmailAutoCompleteAdapter(Context context, int layoutResId) {
    super(context, layoutResId);
  }

  @Override
  public int getCount() {
    return suggestions.size();
  }

  @Override
  public Object getItem(int position) {
    return suggestions.get(position);
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      public FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        if (constraint != null) {
          ArrayList<String> generated = generateEmails(constraint.toString());
          filterResults.values = generated;
          filterResults.count = generated.size();
        }
        return filterResults;
      }

      @Override
      public void publishResults(CharSequence constraint, FilterResults results) {
        // A result with null values leaves the previous suggestions in place; the count alone
        // decides between a refresh and an invalidate.
        if (results != null && results.values != null) {
          suggestions = (ArrayList<String>) results.values;
        }
        if (results != null && results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    };
  }

  private ArrayList<String> generateEmails(String emailHint) {

    ArrayList<String> suggestions = new ArrayList<>();

    String name = "";
    String domain = "";

    // Text that already passes the email check gets an empty list, so a finished address produces
    // a count of 0 and invalidates the dropdown.
    if (!Utilities.isValidEmail(emailHint)) {

      int atSignIndex = emailHint.indexOf("@");

      // split the hint into the name and the part typed after "@"
      if (atSignIndex > -1) {
        name = emailHint.substring(0, atSignIndex);
        // Example: "ann@g" gives atSignIndex 3, name "ann" and domain "g"; "ann@" gives an empty
        // domain because the start index equals the length.
        domain = atSignAndAfter(atSignIndex + 1, emailHint.length(), emailHint);
      } else {
        name = emailHint;
      }

      Timber.tag("EmailACAdapter").v("name " + name + ", domain " + domain);

      // An empty name, as for "@gm", produces no suggestions at all.
      if (!TextUtils.isEmpty(name)) {
        ArrayList<String> result;

        // complete email address generated with one of the built-in domains
        if (!TextUtils.isEmpty(domain)) {
          Objects.requireNonNull(domains);
          DomainMatcher matcher = new DomainMatcher(domain);
          result = new ArrayList<>();
          for (String item : domains) {
            if (matcher.test(item)) {
              result.add(item);
            }
          }
        } else {
          Objects.requireNonNull(domains);
          result = new ArrayList<>(Arrays.asList(domains));
        }

        for(String item : result) {
          suggestions.add(name + "@" + item);
        }
      }

    }

    return suggestions;
  }

  /**
   * Returns emailHint from atIndex up to end, or an empty string when atIndex is not below end.
   */
  private String atSignAndAfter(int atIndex, int end, String emailHint) {
    String result = "";
    if (atIndex < end) {
      result = emailHint.substring(atIndex, end);
    }
    return result;
  }

}
