package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.ui.fragments.ChangeImageFragment;

public class ChangeImageActivity extends FragmentActivityWithAnalytics {
	
	private Fragment currentFragment; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_image);
		// Expects a key_data extra. getExtras() returns null when the intent has none.
		CachedImage data = (CachedImage) getIntent().getExtras().getSerializable("key_data");
		// The fragment is added only on first creation. After recreation the saved state restores
		// it, and adding it again would create a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction xaction = g().a();
			xaction.g();
			ChangeImageFragment fragment = new ChangeImageFragment();
			Bundle args = new Bundle();
			args.putSerializable("key_data", data);
			fragment.e(args);
			xaction.h();
			
			xaction.a(R.id.changeImageFragment, fragment);	
			xaction.k();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always finishes this activity directly.
		finish();
	}
}
