/*
 * Shows the FAQ text from a raw resource in the terms-of-service layout. The first two lines
 * become a larger introduction and the remaining lines become the body. Both strings are also
 * written into the saved instance state under the same keys that onCreate reads back.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsavik.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FaqActivity extends FragmentActivityWithAnalytics {
	
	private String introduction;
	private String body;
	
	private TextView introductionView;
	private TextView bodyView; 
	
	/**
	 * Reads the FAQ resource: the first two lines form the introduction,
	 * the rest the body.
	 */
	private void loadText() {
		InputStream is = this.getResources().openRawResource(R.raw.faq);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		
		StringBuilder bodyBuilder = new StringBuilder();
		StringBuilder introductionBuilder = new StringBuilder();
		
		String s;
		int i = 0;
		
		try {
			while((s = reader.readLine()) != null) {
				
				if(i < 2) {
					introductionBuilder.append(s);
					introductionBuilder.append("\n");
					++i;
				} else {
					bodyBuilder.append(s);
					bodyBuilder.append("\n");
				}
				
			}
		} catch (IOException e) {
			// keep what was read so far
		} finally {
			
			// Closing the raw stream also releases the readers wrapped around it, and a failure to
			// close is ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		// This runs even after a read error, so whatever was read before the failure is still
		// shown.
		body = bodyBuilder.toString();
		introduction = introductionBuilder.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tos);
		
		bodyView = (TextView)this.findViewById(R.id.tosBody);
		introductionView = (TextView)this.findViewById(R.id.tosIntroduction);
		
		// reusing layout, restoring saved content
		if(savedInstanceState == null || body == null ||
				introduction == null) {
			loadText();
		} else {
			body = savedInstanceState.getString("key_tos_body");
			introduction = savedInstanceState.getString("key_tos_introduction");
		}
		
		introductionView.setText(introduction);
		bodyView.setText(body);
		
		// setTextSize with a float uses scaled pixels, so the introduction is drawn larger than
		// the body.
		introductionView.setTextSize(16f);
		bodyView.setTextSize(14f);

		//Hide the header buttons in FAQ
		this.findViewById(R.id.btnHeaderReferesh).setVisibility(View.GONE);
		this.findViewById(R.id.btnHeaderSearch).setVisibility(View.GONE);
	}

	// reusing layout, saving content
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match the ones read in onCreate for the strings to be restored.
		savedInstanceState.putString("key_tos_body", body);
		savedInstanceState.putString("key_tos_introduction", introduction);
	}
}
