/*
 * Maps a sorted item list to an ItemsPage for a fixed date window, adding the count and total
 * cached on the data source. cachedTotals is read without a null check, so it must be set before
 * this runs.
 */
package app.purchases;

import com.welsavik.common.model.Item;

import io.reactivex.functions.Function;

import java.util.List;

import org.joda.time.LocalDate;

public final class ResultBuilder implements Function<List<Item>, PurchasesDataSource.ItemsPage> {
  public final PurchasesDataSource source;
  public final LocalDate minDate;
  public final LocalDate maxDate;

  public ResultBuilder(PurchasesDataSource source, LocalDate minDate, LocalDate maxDate) {
    this.source = source;
    this.minDate = minDate;
    this.maxDate = maxDate;
  }

  @Override
  public final PurchasesDataSource.ItemsPage apply(List<Item> rows) {
    return new PurchasesDataSource.ItemsPage(rows, minDate, maxDate,
        source.cachedTotals.first, source.cachedTotals.second);
  }

}
