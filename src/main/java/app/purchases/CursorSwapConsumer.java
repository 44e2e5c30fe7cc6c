package app.purchases;

import android.database.Cursor;

import io.reactivex.functions.Consumer;

import com.welsavik.ui.common.SearchActivity;
import com.welsavik.ui.purchase.PurchasesSearchActivity;

/**
 * Consumer that receives the cursor result and swaps it into the search list adapter
 */
public final class CursorSwapConsumer implements Consumer {

  public final PurchasesSearchActivity activity;

  public CursorSwapConsumer(PurchasesSearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void accept(Object result) {

    SearchActivity activity = this.activity;
    Cursor cursor = (Cursor) result;
    // A null cursor is ignored, so the adapter keeps the cursor it already has.
    if (cursor != null) {
      activity.adapter.swapCursor(cursor);
    }
  }
}
