/*
 * Robolectric test that AddItemActivity refuses an item with no description and then one with
 * quantity 0, showing the matching error dialog and staying open each time.
 */
package com.welsavik.ui.purchase;

import android.app.Activity;
import android.widget.EditText;

import com.welsavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welsavik.ShopTestKit.dialogTexts;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddItemActivityTest {

    @Test
    public void itemWithoutNameOrWithZeroQuantityIsNotHandedBack() throws Exception {
        signIn("additem@mail.example");
        AddItemActivity screen = Robolectric.buildActivity(AddItemActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.price)).setText("5.00");
        ((EditText) screen.findViewById(R.id.quantity)).setText("1");
        // Price and quantity are filled but the description is empty, so done must be refused.
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        waitFor(() -> dialogTexts().contains(screen.getString(R.string.error_item_name_required)));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.description)).setText("Batteries");
        ((EditText) screen.findViewById(R.id.quantity)).setText("0");
        // The description is now set and the quantity is 0, so only the quantity error is left to
        // trigger.
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        waitFor(() -> dialogTexts().contains(screen.getString(R.string.error_item_quantity_invalid)));
        assertFalse(screen.isFinishing());
    }
}
