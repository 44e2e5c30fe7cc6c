/*
 * Holds the inputs for SearchSuggestionCallable: the search text from the bundle's
 * key_search_query entry, the database, and the fixed suggestion column layout.
 */
package app.purchases;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.welsavik.database.SliceDB;

import app.gdpr.DateConstants;

public class SearchSuggestionParams implements DateConstants<Cursor> {
  public String query;
  public SliceDB database;
  /**
   * SearchSuggestionCallable builds each row by position to match this order.
   */
  public static final String[] SUGGESTION_COLUMNS = new String[] {
      BaseColumns._ID,
      SearchManager.SUGGEST_COLUMN_TEXT_1,
      SearchManager.SUGGEST_COLUMN_ICON_1,
      SearchManager.SUGGEST_COLUMN_TEXT_2
  };

  public SearchSuggestionParams(Bundle args, SliceDB database) {
    this.database = database;
    this.query = (String) args.getSerializable("key_search_query");
  }
}
