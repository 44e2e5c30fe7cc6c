/*
 * Holds the title and icon views of one mailbox row, so a recycled row skips findViewById.
 */
package app.auth.link;

import android.widget.ImageView;
import android.widget.TextView;

public class MailboxViewHolder {

  public TextView title;
  public ImageView icon;

  public MailboxViewHolder(TextView title, ImageView icon) {
    this.title = title;
    this.icon = icon;
  }

}
