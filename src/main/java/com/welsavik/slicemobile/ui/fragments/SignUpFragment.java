/*
 * Collects name, email, username and password for a new account, checks them, and hands them to
 * SignUpProgressActivity in an Intent. Every field registers the fragment as its TextWatcher, so
 * each edit re-runs updateSignUpButton, which enables the button only while all four trimmed
 * fields are non-empty. Input filters drop any insertion that contains a disallowed character. The
 * email is either typed or chosen from a spinner of device account emails, and a chosen email is
 * copied into emailField. submitSignUp reports the first failed check in an alert dialog, and
 * d(int) leaves for the main screen once it receives -1.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.ui.activities.SignUpProgressActivity;
import com.welsavik.slicemobile.ui.customize.NoUnderlineURLSpan;
import com.welsavik.slicemobile.utils.NetworkUtils;
import com.welsavik.slicemobile.utils.OpenIdLoginListener;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class SignUpFragment extends Fragment implements TextWatcher {

	/* Overrides */
	@Override
	public final void a_() {
		super.a_();

	}

	/**
	 * Empties the password text before calling super.f(), so the typed password does not stay in
	 * the field.
	 */
	@Override
	public final void f() {
		passwordField.setText("");
		super.f();
	}

	/**
	 * -1 is the value of Activity.RESULT_OK, and any other result does nothing. A new account gets
	 * the main intent with key_user_data_updated set to true, an existing one gets the plain main
	 * intent, and j().finish() runs in both cases.
	 */
	@Override
	public final void d(int result) {
		if (result == -1) {
			if (SliceApplication.client.getAccount().isNewAccount()) {
				Bundle data = new Bundle();
				data.putBoolean("key_user_data_updated", true);
				a(IntentFactory.mainWithData(data));
			} else {
				a(IntentFactory.main());
			}
			j().finish();
		}
	}

	EditText		nameField;
	private Spinner 		emailSpinner;
	EditText		emailField;
	EditText		usernameField;
	EditText		passwordField;
	private Button			signUpButton;
	private TextView		messageView;
	private View			rootView;

	public void afterTextChanged(Editable s) {
		updateSignUpButton();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.signup_fragment, container, false);

		// Name
		nameField = (EditText) rootView.findViewById(R.id.editTextName);
		nameField.addTextChangedListener(this);
		nameField.setFilters(new InputFilter[] { new NameCharFilter()});

		// Email
		emailSpinner = (Spinner) rootView.findViewById(R.id.spinnerEmail);
		emailField = (EditText) rootView.findViewById(R.id.editTextEmail);
		emailField.addTextChangedListener(this);

		// setupEmailSpinner runs after emailField has its watcher but before the username,
		// password and button views are looked up. A one-account pre-fill therefore triggers
		// updateSignUpButton while those views are still null, and its null check is what lets
		// this order work.
		setupEmailSpinner();
		emailSpinner.setOnItemSelectedListener(new EmailSpinnerListener());

		// Username
		usernameField = (EditText) rootView.findViewById(R.id.editTextUsername);
		usernameField.addTextChangedListener(this);
		usernameField.setFilters(new InputFilter[] { new UsernameCharFilter()});

		// Password
		passwordField = (EditText) rootView.findViewById(R.id.editTextPassword);
		passwordField.addTextChangedListener(this);
		passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));

		// Sign Up button
		signUpButton = (Button) rootView.findViewById(R.id.buttonSignup);
		signUpButton.setOnClickListener(new SignUpClickListener(this));

		// Yahoo Sign up button
		ImageButton yahooButton = (ImageButton) rootView
				.findViewById(R.id.buttonYahoo);
		// String.format puts "true" into the %1s placeholder, so the URL carries isSignup=true.
		// The two OpenId listeners differ only in the number, the provider id inside the URL and
		// the button they sit on, and both pass key_action_signup.
		yahooButton.setOnClickListener(new OpenIdLoginListener(j(),
				1, String
						.format("https://www.orders-app.example/unauth/openid?id=https://yahoo.com/&isSignup=%1s&isEmbedded=false&closeWin=true&agreed=true&authPerRequest=true&mc=0&client=a&version=1.0",
								"true"),
				"key_action_signup"));

		// Google Sign up button
		ImageButton googleButton = (ImageButton) rootView
				.findViewById(R.id.buttonGoogle);
		googleButton.setOnClickListener(new OpenIdLoginListener(j(),
				2, String.format(
						"https://www.orders-app.example/unauth/openid?id=https://www.google.com/accounts/o8/id&isSignup=%1s&isEmbedded=false&closeWin=true&agreed=true&authPerRequest=true&mc=0&client=a&version=1.0",
						"true"), "key_action_signup"));

		// Hide unneeded top button
		rootView.findViewById(R.id.btnHeaderReferesh).setVisibility(View.GONE);
		rootView.findViewById(R.id.btnHeaderSearch).setVisibility(View.GONE);

		// Message view
		messageView = (TextView) rootView.findViewById(R.id.textViewMessage);
		messageView.setText("");
		// The message is built in this order: message1 and a space, the TOS link, the "and" text
		// padded with spaces, the policy link, ". ", then message2. Each link span runs from 0 to
		// the length of its own string.
		SpannableString split = SpannableString.valueOf(SliceApplication.application
				.getString(R.string.signup_text_message1) + " ");
		messageView.append(split);
		// TOS
		String tosString = SliceApplication.application.getString(R.string.signup_menu_tos);
		SpannableString tosSpan = SpannableString.valueOf(tosString);
		tosSpan.setSpan(new NoUnderlineURLSpan("tos://content"), 0,
				tosString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		messageView.append(tosSpan);
		split = SpannableString.valueOf(" "
				+ SliceApplication.application.getString(R.string.fork_text_and) + " ");
		messageView.append(split);
		// Privacy Policy
		String privacyPolicyString = SliceApplication.application
				.getString(R.string.fork_text_policy);
		SpannableString privacyPolicySpan = SpannableString
				.valueOf(privacyPolicyString);
		privacyPolicySpan.setSpan(new NoUnderlineURLSpan(
				"privacypolicy://content"), 0, privacyPolicyString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		messageView.append(privacyPolicySpan);
		split = SpannableString.valueOf(". ");
		messageView.append(split);
		messageView
				.append(SliceApplication.application.getString(R.string.signup_text_message2));
		messageView.setClickable(true);
		// setClickable alone does not make URL spans react to taps; LinkMovementMethod is what
		// passes touches on the text to the spans.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		return rootView;
	}

	/**
	 * The checks form one else-if chain, so only the first failure sets errorMessage and moves
	 * focus to its field. A name must be 1 to 32 trimmed characters. The offline check comes last
	 * and moves no focus. The method either shows an alert or sends the Intent, never both.
	 */
	private void submitSignUp() {
		String errorMessage = null;
		boolean hasError = false;

		// Get Data
		String name = nameField.getText().toString().trim();
		String email = emailField.getText().toString().trim();
		String username = usernameField.getText().toString().trim();
		// Unlike the other fields, the password is not trimmed, so "  abcd" counts as six
		// characters here. updateSignUpButton does trim it, so a password made only of spaces
		// keeps the button disabled.
		char[] password = passwordField.getText().toString().toCharArray();

		// Validate Data
		if (name.length() == 0) {
			// Empty name
			hasError = true;
			errorMessage = c(R.string.error_no_name);
			nameField.requestFocus();
		} else if (name.length() > 32) {
			// Name too long
			hasError = true;
			errorMessage = c(R.string.error_name_too_long);
			nameField.requestFocus();
		} else if (!TimeUtils.isValidEmail(email)) {
			// Email not valid
			hasError = true;
			errorMessage = c(R.string.error_email_not_valid);
			emailField.requestFocus();
		} else if (username.length() < 3
				|| !Character.isLetter(username.charAt(0))) {
			// Username not valid
			hasError = true;
			// A username is rejected when it is shorter than three characters or does not start
			// with a letter. With UsernameCharFilter the rest can only be letters, digits or '_',
			// so "a_1" passes while "_ab" and "ab" fail.
			errorMessage = c(R.string.error_user_not_valid);
			usernameField.requestFocus();
		} else if (password.length < 6) {
			// Password not valid
			hasError = true;
			errorMessage = c(R.string.error_pass_not_valid);
			passwordField.requestFocus();
		} else if (!NetworkUtils.isOnline()) {
			// No internet
			hasError = true;
			errorMessage = c(R.string.error_no_internet);
		}

		// Get names
		String firstName = TimeUtils.getFirstName(name);
		String lastName = TimeUtils.getLastName(name);

		// This check runs only when no earlier field check failed, so an earlier field message is
		// kept; it still replaces the no-internet message, which comes after all field checks.
		if (lastName.equals("") && (!hasError || c(R.string.error_no_internet).equals(errorMessage))) {
			hasError = true;
			errorMessage = c(R.string.error_no_last_name);
		}

		// Prepare data if valid
		if (hasError) {
			Bundle args = new Bundle();
			args.putString("key_title",
					c(R.string.error_title));
			args.putString("key_message", errorMessage);
			args.putString("key_button_message", c(android.R.string.ok));
			DialogFragmentManager.showDialog(j(),
					DialogFragmentManager.SliceDialogFragment.ALERT, args, null);
		} else {
			// These keys are the ones SignUpProgressFragment.startAction reads back from the
			// intent extras. The password travels as a char array, which that side wipes with
			// TimeUtils.clearPassword after sending.
			Bundle signupData = new Bundle();
			signupData.putString("key_first_name", firstName);
			signupData.putString("key_last_name", lastName);
			signupData.putString("key_email", email);
			signupData.putString("key_username", username);
			signupData.putCharArray("key_password", password);

			Intent intent = new Intent(SliceApplication.application, SignUpProgressActivity.class);
			intent.putExtras(signupData);
			b(intent);
		}
	}

	/**
	 * Returns without effect until all four fields exist. Only whether each trimmed text is empty
	 * matters here; length and format rules are left to submitSignUp.
	 */
	private void updateSignUpButton() {
		if (nameField != null && emailField != null && usernameField != null
				&& passwordField != null) {
			boolean enable = nameField.getText().toString().trim().length() != 0
					&& emailField.getText().toString().trim().length() != 0
					&& usernameField.getText().toString().trim().length() != 0
					&& passwordField.getText().toString().trim().length() != 0;
			signUpButton.setEnabled(enable);
		}
	}

	/**
	 * Under the InputFilter contract, returning "" drops the whole inserted range and returning
	 * null accepts it unchanged. One bad character therefore rejects the entire insertion, so
	 * pasting "ab-c" adds nothing.
	 */
	final class UsernameCharFilter implements InputFilter {

		public final CharSequence filter(CharSequence source, int start,
				int end, Spanned dest, int dstart, int dend) {

			for (int i = start; i < end; i++) {
				char current = source.charAt(i);
				if (!Character.isLetterOrDigit(current) && current != '_') {
					return "";
				}
			}

			return null;
		}
	}

	/**
	 * Accepts letters, digits, space, hyphen, period and apostrophe, so "O'Neil-Smith Jr." passes.
	 * Any other character rejects the whole insertion, as in UsernameCharFilter.
	 */
	final class NameCharFilter implements InputFilter {

		public final CharSequence filter(CharSequence source, int start,
				int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				char current = source.charAt(i);
				if (!Character.isLetterOrDigit(current) && current != ' '
						&& current != '-' && current != '.' && current != '\'') {
					return "";
				}
			}
			return null;
		}

	}

	/**
	 * The signup_others entry is the one setupEmailSpinner appends after the account emails.
	 * Picking it swaps the spinner for an empty, focused email field and shows the keyboard.
	 * Picking an account copies it into the hidden emailField, which is what submitSignUp reads.
	 */
	final class EmailSpinnerListener implements AdapterView.OnItemSelectedListener {

		private SignUpFragment outer = SignUpFragment.this;

		public final void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String value = parent.getItemAtPosition(position).toString();
			if (value.equals(TimeUtils.getString(R.string.signup_others))) {
				outer.emailSpinner.setVisibility(View.GONE);
				outer.emailField.setVisibility(View.VISIBLE);
				outer.emailField.setText("");
				outer.emailField.requestFocus();
				((InputMethodManager) outer.j().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(outer.emailField, 0);
			} else {
				outer.emailField.setText(value);
			}
		}

		public final void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * The emails come from a HashSet, so their order is not fixed. With two or more emails, the
	 * text field is hidden and the spinner lists them plus signup_others. With exactly one, the
	 * field is pre-filled and the spinner hidden. With none, the spinner is hidden and the field
	 * stays empty.
	 */
	private void setupEmailSpinner() {
		HashSet<String> accounts = TimeUtils.getAccountEmails(j());
		ArrayList<String> accountList = new ArrayList<String>(accounts);

		if (accountList.size() > 1) {
			// Multiple emails found on device
			emailField.setVisibility(View.GONE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(j(),
					android.R.layout.simple_spinner_item);
			for (int i = 0; i < accountList.size(); i++) {
				adapter.add(accountList.get(i));
			}
			adapter.add(c(R.string.signup_others));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			emailSpinner.setAdapter(adapter);
		} else {
			if (accountList.size() == 1) {
				// Only 1 email found on device - pre-fill
				emailField.setText(accountList.get(0));
			}
			// Hide spinner
			emailSpinner.setVisibility(View.GONE);
		}
	}
}
