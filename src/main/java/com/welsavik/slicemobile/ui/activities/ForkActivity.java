/*
 * Entry screen with sign-up and login buttons. It clears all web cookies when created and builds a
 * sentence with two tappable spans, one for the privacy policy and one for the FAQs. The options
 * menu opens the same two screens. The back key starts the exit intent instead of finishing this
 * screen. Whenever a logged-in session is found on resume, the screen closes itself and starts the
 * main screen.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.customize.NoUnderlineURLSpan;

/**
 * Entry screen with the sign-up and login buttons and links to the privacy
 * policy and the FAQs. The privacy policy and FAQs can also be reached through
 * the options menu.
 */
public class ForkActivity extends FragmentActivityWithAnalytics {

	/*
	 * Views
	 */
    private Button signUpButton;	
    private Button loginButton;	
	private TextView policyText;
	
	@Override
	public void onBackPressed() {
		
		// Back does not call super, so this activity stays on the stack under the exit screen.
		startActivity(IntentFactory.getExitIntent());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fork_fragment);
		
		// Clear Cookies
		CookieSyncManager.createInstance(this);
		// The sync manager instance is created just before this so the cookie store is set up
		// before all cookies are removed.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
	    signUpButton = (Button)findViewById(R.id.buttonDialogSignUp);
	    signUpButton.setOnClickListener(new ReceiptUpdate(this));

	    loginButton = (Button)findViewById(R.id.buttonDialogLogin);
	    loginButton.setOnClickListener(new ForkLoginClickListener(this));
        
		policyText = (TextView) findViewById(R.id.tvTextPolicyFaq);
		CharSequence text;
		
		// Clears any text from the layout so the appended pieces build the whole sentence from
		// scratch.
		policyText.setText("");
		 
		policyText.append(SpannableString.valueOf(SliceApplication.instance.getString(R.string.fork_text_see_slice)+" "));

		text = SliceApplication.instance.getString(R.string.fork_text_policy);
		SpannableString policyClickableSpan = SpannableString.valueOf(text);
		// The span covers the whole string, from 0 to its length. Tapping it hands the custom URI
		// to the URL span, which resolves it like a link.
		policyClickableSpan.setSpan(new NoUnderlineURLSpan("privacypolicy://content"),0, text.length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		policyText.append(policyClickableSpan);
		// Spaces are added around the joining word so it does not run into the two link texts.
		SpannableString spaceText = SpannableString.valueOf(" "+SliceApplication.instance.getString(R.string.fork_text_and)+" ");
		policyText.append(spaceText);
		
		text = SliceApplication.instance.getString(R.string.fork_text_faqs);
		SpannableString faqClikableSpan = SpannableString.valueOf(text);
		faqClikableSpan.setSpan(new NoUnderlineURLSpan("faq://content"),0, text.length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);				
		policyText.append(faqClikableSpan);
		
		policyText.append(".");
		
		policyText.setClickable(true);
		// Spans do not receive taps without a link movement method, so this line makes both links
		// work.
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fork_menu, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean success = true;
		
		switch(item.getItemId()){
			case R.id.itemPrivacyPolicy:
				startActivity(IntentFactory.getPrivacyPolicyIntent());
				break;
			case R.id.itemFAQ:
				startActivity(new Intent(SliceApplication.instance, FaqActivity.class));
				break;
			default:
				// Returning false lets other handlers process menu items this screen does not
				// know.
				success = false;
		}
		
		return success;
    }
    
	@Override
	protected void onResume() {
		
		super.onResume();

		if(SliceApplication.logoutHelper.getSession().isLoggedIn()) {
			// Finishing before starting the main screen keeps this entry screen out of the back
			// stack once a session exists.
			finish();
			startActivity(IntentFactory.getMainIntent());
		}
	}
}
