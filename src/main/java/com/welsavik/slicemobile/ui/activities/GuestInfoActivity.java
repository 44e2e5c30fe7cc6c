/*
 * Guest information page with sign-up and close buttons. An int extra named pageType picks its
 * content: 0 swaps in the inventory title, the sign-up text, a smaller font and the history image,
 * while any other value keeps the layout's defaults.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavik.R;

public class GuestInfoActivity extends FragmentActivityWithAnalytics{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_info_dialog);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Defaults to 1 only when there are no extras. If extras exist without pageType,
		// Bundle.getInt returns 0, which selects the inventory variant.
		int status = 1;
		if(bundle != null){
			status = bundle.getInt("pageType");
		}
		
		TextView titleText = (TextView)this.findViewById(R.id.titleTextView);
		TextView bodyText = (TextView)this.findViewById(R.id.bodyTextView);
		ImageView descImage = (ImageView)this.findViewById(R.id.descriptionImage);
		Button signUpButton = (Button)this.findViewById(R.id.signupButton);
		signUpButton.setOnClickListener(new GuestSignUpClickListener(this));
		Button closeButton = (Button)this.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new GuestCloseClickListener(this));
		if(status == 0){
			titleText.setText(R.string.take_inventory);
			bodyText.setText(R.string.sign_up_today);
			bodyText.setTextSize(13);
			descImage.setImageResource(R.drawable.guest_history);
		}
	}

}
