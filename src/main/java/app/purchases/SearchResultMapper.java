/*
 * Last map step of PurchasesSearchLoader's stream: it wraps the sorted matches in an ItemsPage for
 * the window that was searched, with the count and total the loader stored in totals beforehand.
 * The window dates are fixed at construction, so each mapper belongs to a single query.
 */
package app.purchases;

import com.welsavik.common.model.Item;

import io.reactivex.functions.Function;

import java.util.List;

import org.joda.time.LocalDate;

public final class SearchResultMapper implements Function<List<Item>, PurchasesDataSource.ItemsPage> {

  public final PurchasesSearchLoader loader;

  public final LocalDate startDate;

  public final LocalDate endDate;

  public SearchResultMapper(PurchasesSearchLoader loader, LocalDate startDate,
      LocalDate endDate) {
    this.loader = loader;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  @Override
  public final PurchasesDataSource.ItemsPage apply(List<Item> rows) {
    PurchasesSearchLoader loader = this.loader;
    return new PurchasesDataSource.ItemsPage(rows, startDate, endDate,
        loader.totals.first, loader.totals.second);
  }


}
