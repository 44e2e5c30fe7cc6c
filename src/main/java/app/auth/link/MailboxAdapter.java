/*
 * Lists mailboxes with a provider icon and name by matching each mailbox's provider href against
 * the known providers in ProviderDao. Rows reuse their views through a MailboxViewHolder kept in
 * the view's tag, so findViewById runs only when a row is first inflated. The first matching
 * provider in the chain decides the icon and label; any other provider gets the generic label and
 * a hidden icon.
 */
package app.auth.link;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavik.auth.R;
import com.welsavik.common.model.Mailbox;
import com.welsavik.database.dao.ProviderDao;

public class MailboxAdapter extends ArrayAdapter<Mailbox> {

  /**
   * Taken from the context's system service in the constructor and used for every new row.
   */
  public LayoutInflater inflater;
  public int layoutResId;

  public MailboxAdapter(Context context, int layoutResId, Mailbox[] mailboxes) {
    super(context, layoutResId, mailboxes);
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.layoutResId = layoutResId;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    MailboxViewHolder holder;
    // Only a newly inflated row gets a holder; a recycled convertView must come from this adapter,
    // since its tag is cast back to MailboxViewHolder.
    if (convertView == null) {
      convertView = inflater.inflate(layoutResId, parent, false);
      holder = new MailboxViewHolder((TextView) convertView.findViewById(R.id.title),
          (ImageView) convertView.findViewById(R.id.icon));
      convertView.setTag(holder);
    } else {
      holder = (MailboxViewHolder) convertView.getTag();
    }

    Mailbox mailbox = getItem(position);
    boolean matched = false;
    // The defaults are the Google icon and label, so the gmail branch only has to set matched.
    int iconResId = R.drawable.linkinbox_google;
    String emailName = getContext().getString(R.string.mail_provider_google);
    // Providers are compared by href string, so a different provider object with the same href
    // still matches; the mailbox and its provider must be non-null.
    if (mailbox.getProvider().getHref().equals(ProviderDao.gmailProvider.getHref())) {
      matched = true;
      emailName = getContext().getString(R.string.mail_provider_google);
    } else if (mailbox.getProvider().getHref().equals(ProviderDao.yahooProvider.getHref())) {
      matched = true;
      iconResId = R.drawable.linkinbox_yahoo;
      emailName = getContext().getString(R.string.mail_provider_yahoo);
    } else if (mailbox.getProvider().getHref().equals(ProviderDao.icloudProvider.getHref())) {
      matched = true;
      iconResId = R.drawable.linkinbox_icloud;
      emailName = getContext().getString(R.string.mail_provider_icloud);
    } else if (mailbox.getProvider().getHref().equals(ProviderDao.aolProvider.getHref())) {
      matched = true;
      iconResId = R.drawable.linkinbox_aol;
      emailName = getContext().getString(R.string.mail_provider_aol);
    } else if (mailbox.getProvider().getHref().equals(ProviderDao.outlookProvider.getHref())) {
      matched = true;
      iconResId = R.drawable.linkinbox_outlook;
      emailName = getContext().getString(R.string.mail_provider_outlook);
    } else if (mailbox.getProvider().getHref().equals(ProviderDao.comcastProvider.getHref())) {
      matched = true;
      iconResId = R.drawable.linkinbox_comcast;
      emailName = getContext().getString(R.string.mail_provider_comcast);
    } else if (mailbox.getProvider().getHref().equals(ProviderDao.coxProvider.getHref())) {
      matched = true;
      iconResId = R.drawable.linkinbox_cox;
      emailName = getContext().getString(R.string.mail_provider_cox);
    } else {
      matched = false;
      emailName = getContext().getString(R.string.mail_provider_other);
    }

    // Because rows are recycled, every row sets the icon's visibility again; INVISIBLE keeps the
    // icon's space in the layout.
    if (matched) {
      holder.icon.setImageResource(iconResId);
      holder.icon.setVisibility(View.VISIBLE);
    } else {
      holder.icon.setVisibility(View.INVISIBLE);
    }
    holder.title.setText(emailName);

    return convertView;
  }

}
