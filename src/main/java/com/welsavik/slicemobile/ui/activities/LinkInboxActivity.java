/*
 * Lets the user choose an email inbox to link. onCreate fills the static providers array with two
 * named providers, then lists the inbox accounts returned by TimeUtils.getInboxAccounts, one row
 * per label, between a header and a footer. Each row gets an icon and tag based on the provider
 * name mapped to its label. The rows, the add button and the skip text each get their own click
 * listener object. A RESULT_OK from any started activity opens the main screen and closes this
 * one.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.dao.ImportProviders.ImportProvider;
import com.welsavik.slicemobile.ui.adapters.ProviderListAdapter;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.HashMap;

/**
 * Choose the inbox.
 */
public class LinkInboxActivity extends FragmentActivityWithAnalytics {
    /**
     * Shared by all instances; both slots are overwritten with fresh gmail and yahoo providers on
     * every onCreate.
     */
    public static ImportProvider[]              providers = new ImportProvider[2];
    /**
     * Adapter for the import providers.
     */
    ProviderListAdapter                         accountAdapter;

    private ListView                            inboxList;

    private Button                              addInboxButton;

    private ArrayAdapter<String>                labelAdapter;

    /**
     * Maps each inbox label to its provider name. Its key set supplies the adapter's rows, and
     * getView looks up the name by the row's label.
     */
    HashMap<String, String>                     providerNames;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The request code is ignored; any result other than RESULT_OK leaves this screen open.
	if (resultCode == RESULT_OK) {
	    Intent i = IntentFactory.createMainIntent();
	    startActivity(i);
	    finish();
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.link_inbox);

	findViewById(R.id.btnHeaderReferesh).setVisibility(View.GONE);
	findViewById(R.id.btnHeaderSearch).setVisibility(View.GONE);

	ImportProvider gmail = new ImportProvider();
	gmail.setName("gmailProvider");
	providers[0] = gmail;
	ImportProvider yahoo = new ImportProvider();
	yahoo.setName("yahooProvider");
	providers[1] = yahoo;

	accountAdapter = new ProviderListAdapter(this, providers);

	inboxList = (ListView) findViewById(android.R.id.list);

	// Header and footer are added before setAdapter, because older ListView versions do not accept
	// a header once an adapter is set.
	inboxList.addHeaderView(getLayoutInflater().inflate(R.layout.link_inbox_header, inboxList, false));
	inboxList.addFooterView(getLayoutInflater().inflate(R.layout.link_inbox_footer, inboxList, false));
	providerNames = TimeUtils.getInboxAccounts(this, 0);
	// Row order follows the HashMap's key iteration order, which is neither sorted nor insertion
	// order.
	labelAdapter = new ProviderAdapter(this, providerNames.keySet().toArray(new String[providerNames.keySet().size()]));
	inboxList.setAdapter(labelAdapter);

	addInboxButton = (Button) findViewById(R.id.btnAddInbox);

	addInboxButton.setOnClickListener(new AddInboxClickListener(this));

	final TextView skipTextView = (TextView) findViewById(R.id.skipTextView);
	skipTextView.setOnClickListener(new SkipClickListener(this));

    }

    /**
     * Provider adapter.
     * 
     * 
     */
    public final class ProviderAdapter extends ArrayAdapter<String> {
	private final Context  context;
	private final String[] labels;

	public ProviderAdapter(Context context, String[] labels) {
	    super(context, R.layout.link_inbox_item, labels);
	    this.context = context;
	    this.labels = labels;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	    // A new row is inflated on every call, so convertView is never reused.
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.link_inbox_item, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.label);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
	    textView.setText(labels[position]);
	    String key = labels[position];
	    // gmailProvider gives the Google icon and tag "gmail", and yahooProvider gives the Yahoo
	    // icon and tag "yahoo". Any other provider name leaves the layout's icon and no tag,
	    // though the row still gets a click listener.
	    if (providerNames.get(key).equals("gmailProvider")) {
		imageView.setImageResource(R.drawable.googleicon);
		rowView.setTag("gmail");
	    } else if (providerNames.get(key).equals("yahooProvider")) {
		imageView.setImageResource(R.drawable.yahooicon);
		rowView.setTag("yahoo");
	    }
	    rowView.setOnClickListener(new ProviderClickListener(this));
	    return rowView;
	}
    }
}
