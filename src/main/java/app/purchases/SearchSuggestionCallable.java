/*
 * Builds a suggestion cursor in the SearchSuggestionParams column layout. Recent queries matching
 * the text come first, then, for non-empty text, matching items from the default query with their
 * merchant names. A null query is treated as empty, so only recent queries are listed.
 */
package app.purchases;

import timber.log.Timber;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.welsavik.R;
import com.welsavik.common.model.Merchant;
import com.welsavik.database.SliceDB;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable to find the search query suggestions given a query and the database
 */
public final class SearchSuggestionCallable implements Callable<Cursor> {

  public final SearchSuggestionParams params;

  public SearchSuggestionCallable(SearchSuggestionParams params) {
    this.params = params;
  }

  @Override
  public final Cursor call() {
    SearchSuggestionParams params = this.params;
    String query = params.query;
    query = (query == null) ? "" : query;
    Timber.tag("SearchSuggestionLoader").v("in SearchSuggestionProvider, query " + query);
    MatrixCursor matrixCursor = new MatrixCursor(SearchSuggestionParams.SUGGESTION_COLUMNS);
    List<String> recentSearchQueries = SliceDB.searchQueryDao.searchNames(query, 1);
    if (recentSearchQueries.size() > 0) {
      for (String recentQuery : recentSearchQueries) {
        // Row values follow SUGGESTION_COLUMNS order (id, text 1, icon, text 2); recent queries
        // share id 0 and have no second line.
        Object[] columnValues = new Object[] { 0,
            recentQuery,
            R.drawable.ic_history,
            null };
        matrixCursor.addRow(columnValues);
      }
    }

    if (!TextUtils.isEmpty(query)) {
      Cursor cursor = SliceDB.itemDao
          .searchItemsCursor(query, SliceDB.applicationDao.createDefaultQuery());
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String description = cursor.getString(
              cursor.getColumnIndexOrThrow("description"));
          // Column 0 is read by position as the row id, while the other columns are looked up by
          // name and throw if missing.
          long rowId = cursor.getLong(0);
          String merchantName = cursor.getString(cursor.getColumnIndexOrThrow("merchant_name"));
          long merchantId = cursor.getLong(cursor.getColumnIndexOrThrow("merchantHref"));
          String unsupportedMerchantName = cursor
              .getString(cursor.getColumnIndexOrThrow("unsupported_merchant_name"));

          Timber.tag("ItemDao").v("merchant " + merchantName + ", merchantId " + merchantId + ", unsupportedMerchantName " + unsupportedMerchantName);
          // For unsupported merchants, the name is replaced by the unsupported merchant name, or
          // by an empty string when that is null or empty.
          if (merchantId == Merchant.UNSUPPORTED_MERCHANT_ID) {
            merchantName = TextUtils.isEmpty(unsupportedMerchantName) ? "" : unsupportedMerchantName;
          }

          // Item rows carry 0 in the icon column and the merchant name as their second line.
          Object[] columnValues = new Object[] { rowId,
              description,
              0,
              merchantName};
          matrixCursor.addRow(columnValues);
        }
        // Closed after copying, since the MatrixCursor already holds every value it needs.
        cursor.close();
      }
    }
    return matrixCursor;
  }
}
