/*
 * Shows linked mailboxes one per row, keeping a view holder in each row's tag so recycled rows
 * skip findViewById. A mailbox in auth error gets an orange address, an error circle and a visible
 * fix button. Any other mailbox gets the plain look, a hidden button and a row click that offers
 * unlinking. Clicks go through the small listener classes, which call back into showUnlinkDialog
 * or read database and eventBus from this adapter for IntentFactory.fixMailbox.
 */
package app.refund;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.settings.SettingsFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for mailboxes
 */
public class LinkedInboxAdapter extends ArrayAdapter<Mailbox> {
    /**
     * Layout inflated for every row that has no recycled view to reuse.
     */
    public int            layoutResource;
    public LayoutInflater inflater;
    public SliceDB        database;
    /**
     * Passed on unchanged by InboxFixClickListener to IntentFactory.fixMailbox.
     */
    public EventBus       eventBus;

    public LinkedInboxAdapter(BaseActivity context, int layoutResource, ArrayList<Mailbox> all,
                              SliceDB database, EventBus eventBus) {
        super(context, layoutResource, all);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.database = database;
        this.eventBus = eventBus;
    }
    
    /**
     * Estruture to hold views
     */
    public class MailboxViewHolder {
        public View     container;
        public View     circle;
        public TextView email;
        public TextView button;

        public MailboxViewHolder(View view, View circle, TextView email, TextView button) {
            this.container = view;
            this.circle = circle;
            this.email = email;
            this.button = button;
        }
    }

    @Override
    @SuppressWarnings({ "unchecked", "unused" })
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        MailboxViewHolder viewHolder = null;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored in the tag. Otherwise the tag already holds the holder made when that row was
        // first inflated.
        if (rootView == null) {
            rootView = inflater.inflate(layoutResource, parent, false);
            viewHolder = new MailboxViewHolder(rootView,
                    rootView.findViewById(R.id.circle),
                    (TextView) rootView.findViewById(R.id.email),
                    (TextView) rootView.findViewById(R.id.button));
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (MailboxViewHolder) rootView.getTag();
        }

        Mailbox mailbox = getItem(position);

        viewHolder.email.setText(mailbox.getEmail());
        // A recycled row keeps whatever the previous mailbox set, so both branches set the text
        // color, circle background, button visibility and row click listener.
        if (mailbox.isAuthError()) {
            viewHolder.email.setTextColor(getContext().getResources().getColor(R.color.slice_orange));
            viewHolder.circle.setBackgroundResource(R.drawable.linked_inbox_in_error);
            viewHolder.button.setText(SliceApplication.instance.getString(R.string.button_fix));
            viewHolder.button.setOnClickListener(new InboxFixClickListener(this, mailbox));
            viewHolder.button.setVisibility(View.VISIBLE);
            // In the error state the row itself still opens the unlink dialog, while the button
            // starts the fix.
            viewHolder.container.setOnClickListener(new InboxErrorClickListener(this, mailbox));
        } else {
            viewHolder.circle.setBackgroundResource(R.drawable.linked_inbox);
            viewHolder.container.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.white_with_black10_overlay_selector));
            viewHolder.email.setTextColor(getContext().getResources().getColor(R.color.primary_text));
            // GONE rather than INVISIBLE, so the hidden button takes no space in a healthy row.
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.container.setOnClickListener(new InboxUnlinkClickListener(this, mailbox));
        }

        return rootView;
    }

    /**
     * Shows a confirmation dialog. The receiver can identify the result by
     * SettingsFragment.UNLINK_REQUEST_CODE and finds the mailbox under "key_mailbox".
     */
    public final void showUnlinkDialog(Mailbox data) {
        Bundle args = new Bundle();
        args.putInt("key_request_code", SettingsFragment.UNLINK_REQUEST_CODE);
        args.putString("key_title", SliceApplication.instance.getString(R.string.settings_unlink_inbox));
        args.putString("key_message", SliceApplication.instance.getString(R.string.settings_unlink_inbox_message));
        args.putString("key_button_message_positive", SliceApplication.instance.getString(R.string.button_ok));
        args.putString("key_button_message_negative", SliceApplication.instance.getString(R.string.button_cancel));
        args.putSerializable("key_mailbox", data);

        // The cast holds because the constructor accepts only a BaseActivity as context. The
        // dialog texts come from the application instance, not from that activity.
        DialogFragmentManager.showDialogFragment((BaseActivity) getContext(), DialogFragmentManager.DialogType.ALERT, args);
    }
}
