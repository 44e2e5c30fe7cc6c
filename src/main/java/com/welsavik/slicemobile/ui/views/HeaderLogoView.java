/*
 * Inflates the header logo and uses the hosting Activity's type to decide whether the logo is a
 * plain image or gets a click listener. The context is cast to Activity directly, so it must be
 * one.
 */
package com.welsavik.slicemobile.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsavik.R;
import com.welsavik.slicemobile.ui.activities.ForkActivity;
import com.welsavik.slicemobile.ui.activities.HomeActivity;
import com.welsavik.slicemobile.ui.activities.LinkInboxActivity;
import com.welsavik.slicemobile.ui.activities.LoginActivity;
import com.welsavik.slicemobile.ui.activities.SignUpActivity;

public class HeaderLogoView extends LinearLayout {
	public HeaderLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			View view = inflater.inflate(R.layout.header_logo, this);
			Activity activity = (Activity)context;
			
			logoImage = (ImageView)view.findViewById(R.id.imageViewLogo);
			
			// These five screens get the header_logo drawable and no click handler, while any
			// other host gets a LogoClickListener built from this view and the activity.
			if( activity instanceof HomeActivity ||
				activity instanceof ForkActivity ||
				activity instanceof LoginActivity ||
				activity instanceof SignUpActivity ||
				activity instanceof LinkInboxActivity){
				logoImage.setImageResource(R.drawable.header_logo);
			}
			else {
				logoImage.setOnClickListener(new LogoClickListener(this, activity));
			}
		}
	}

	private ImageView logoImage;
	/**
	 * Starts true, and disableLink sets it to false; nothing in this class sets it back.
	 */
	boolean linkEnabled = true;

	public final void disableLink(){
		this.linkEnabled = false;
	}
}
