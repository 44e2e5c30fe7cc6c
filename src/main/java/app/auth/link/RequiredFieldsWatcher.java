/*
 * Enables a button only while every watched field holds non-blank text, and greys it out
 * otherwise. Every text change re-checks all the fields.
 */
package app.auth.link;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.welsavik.auth.R;

public class RequiredFieldsWatcher implements TextWatcher {
    public final EditText[] editTexts;
    public final Button button;

    public RequiredFieldsWatcher(FragmentHolder owner, EditText[] editTexts, Button button) {
        this.editTexts = editTexts;
        this.button = button;
    }

    @Override public void afterTextChanged(Editable s) {
        boolean enabled = false;
        // The loop stops at the first field whose trimmed text is empty, so a true flag means some
        // field is blank. Text made only of spaces counts as empty.
        for (int i = 0; i < editTexts.length && !enabled; i ++ ) {
            EditText editText = editTexts[i];
            if (android.text.TextUtils.isEmpty(editText.getText().toString().trim())) {
                enabled = true;
            }
        }
        if (enabled) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_grey999_selector);
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    /**
     * The other two TextWatcher callbacks are required by the interface and do nothing.
     */
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
