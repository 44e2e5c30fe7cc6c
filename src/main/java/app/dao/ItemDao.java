/*
 * Stores purchased items in the "item" table and reads them back, alone, by order, by mailbox or
 * by text search. ItemColumns holds the column definitions, and getColumns fixes their order for
 * both table creation and query projections. Writes go through toContentValues and upsert. Reads
 * combine an href or order_id selection with the filter text built by the inherited
 * buildFilterSelection and buildOrderSelection, then readItem maps each row to an Item with a
 * Category from CategoryDao and an Order holding only its href. Several queries join orders and
 * merchants, and two aggregates report spending as CategorySpending or Totals.
 */
package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Category;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;

import java.util.ArrayList;
import java.util.List;

public class ItemDao extends AbsOrderSelectionDao{

	/**
	 * Type strings begin with a space, which Column.toString keeps; table order comes from
	 * getColumns, not from this declaration order.
	 */
	public static abstract class ItemColumns {
		public static final Column hrefColumn = new Column("href", " INTEGER", "primary key");
		public static final Column updateTimeColumn= new Column("update_time", " INTEGER", null);
		public static final Column descriptionColumn= new Column("description", " TEXT", null);
		public static final Column priceColumn= new Column("price", " INTEGER", null);
		public static final Column quantityColumn= new Column("quantity", " INTEGER", null);
		public static final Column productUrlColumn=new Column("product_url", " TEXT", null);
		public static final Column imageUrlColumn=new Column("image_url", " TEXT", null);
		public static final Column returnByDateColumn=new Column("return_by_date", " TEXT", null);
		/**
		 * Queries below treat returned=0 as an item that is kept, and exclude the rest from
		 * spending.
		 */
		public static final Column returnedColumn = new Column("returned", " INTEGER", "default 0");
		public static final Column categoryColumn = new Column("category", " TEXT", null);
		public static final Column purchaseDateColumn=new Column("purchase_date", " TEXT", null);
		public static final Column orderIdColumn=new Column("order_id", " INTEGER", null);
		public static final Column deletedColumn=new Column("deleted", " INTEGER", "default 0");

	}

	public ItemDao(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}

	public String getTableName(){
		return "item";
	}

	/**
	 * Null optional fields are left out, so an update keeps their stored values; href is left out
	 * when the key is 0, letting SQLite assign one on insert.
	 */
	public static ContentValues toContentValues(Item item){
		ContentValues cv=new ContentValues();
		if (item.getKey() != 0) {
			cv.put("href", item.getKey());
		}
		cv.put("update_time", item.getUpdateTime());
		if(item.getDescription()!=null)cv.put("description", item.getDescription() );
		if(item.getPrice()!=null)cv.put("price", item.getPrice() );
		if(item.getQuantity()!=null)cv.put("quantity", item.getQuantity());
		if(item.getProductUrl()!=null)cv.put("product_url", item.getProductUrl());
		if(item.getImageUrl()!=null)cv.put("image_url", item.getImageUrl());
		if(item.getReturnByDate()!=null)cv.put("return_by_date", item.getReturnByDate());
		cv.put("returned", item.isReturned()?1:0);
	    if(item.getPurchaseDate()!=null)cv.put("purchase_date", item.getPurchaseDate());
		if(item.getOrder()!=null){
			cv.put("order_id", item.getOrder().getKey());
		}
		// The category name is used when a category is set; otherwise "Other" is written only when
		// the item has an order, and with neither, no category is written.
		Category category = item.getCategory();
		if(category!=null) {
			String categoryName = item.getCategory() != null ? item.getCategory().getName() : "Other";
			cv.put("category", categoryName);
		}else if(item.getOrder()!=null){
			cv.put("category", "Other");
		}
		cv.put("deleted", item.isDeleted());
		return cv;
	}

	@Override
	public void save(ContentValues cv){
		// Requires a nonzero href in cv; otherwise requireId throws IllegalArgumentException.
		upsert(requireId(cv), cv);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		try{
			// The statement comes from createTableSql over getColumns; failures are printed, not
			// thrown.
			String sql=createTableSql();
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * This order sets the column order of the CREATE TABLE statement and of the projection from
	 * toStringArray.
	 */
	public List<Column> getColumns(){
		List<Column> columns=new ArrayList<Column>();
		columns.add(ItemColumns.hrefColumn);
		columns.add(ItemColumns.updateTimeColumn);
		columns.add(ItemColumns.descriptionColumn);
		columns.add(ItemColumns.priceColumn);
		columns.add(ItemColumns.quantityColumn);
		columns.add(ItemColumns.productUrlColumn);
		columns.add(ItemColumns.imageUrlColumn);
		columns.add(ItemColumns.returnByDateColumn);
		columns.add(ItemColumns.categoryColumn);
		columns.add(ItemColumns.purchaseDateColumn);
		columns.add(ItemColumns.orderIdColumn);
		columns.add(ItemColumns.returnedColumn);
		columns.add(ItemColumns.deletedColumn);
		return columns;
	}

	/**
	 * Updates the row matching href=id and inserts when none matched. It returns the insert's row
	 * id (-1 if the insert fails), 1 after an update, and also 1 when an exception is caught. With
	 * id 0 and no href in cv, the update usually matches nothing, so the insert gets a
	 * SQLite-assigned href.
	 */
	public long upsert(long id, ContentValues cv){
		try{
			SQLiteDatabase db = super.helper.getWritableDatabase();
			int result=db.update("item",cv,columnEquals(ItemColumns.hrefColumn, id),null);
			long newRowId;
			if(result==0) {
				newRowId =db.insert("item","null", cv);
			}else{
				newRowId=1;
			}
			return newRowId;
		}catch(Exception e){
			e.printStackTrace();
		}
		return 1;
	}

	public long saveItem(Item item){
		return upsert(item.getKey(),toContentValues(item));
	}

	//delete one item from database table
	public int deleteItem(long id){
		// Returns the number of rows removed: 1 when the href existed, 0 when it did not or the
		// delete failed.
		int result=0;
		String[] args={String.valueOf(id)};
		try{
			SQLiteDatabase db=super.helper.getWritableDatabase();
			result=db.delete("item","href= ?",args);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;												
	}

	//delete all items that is referenced by orders with this mailBoxID
	public void deleteItemsByMailboxId(long mailBoxId){
		// Builds, for mailbox 7, "DELETE FROM item where order_id in ( SELECT href FROM orders
		// where mailbox = 7 )"; the "href" name from ItemColumns is used against the orders table.
		String dbQuery;
		StringBuilder sb=new StringBuilder();
		sb.append("SELECT ").append(ItemDao.ItemColumns.hrefColumn.name);
		sb.append(" FROM ").append("orders");
		sb.append(" where ").append("mailbox").append(" = ").append(mailBoxId);
		dbQuery=sb.toString();
		StringBuilder codeSb=new StringBuilder();
		codeSb.append("DELETE FROM ").append("item");
		codeSb.append(" where ").append("order_id").append(" in ( " );
		codeSb.append(  dbQuery );
		codeSb.append(  " )" );
		String codeQuery=codeSb.toString();
		Timber.tag("ItemDao").v("deleteItemsByMailboxId, query:"+codeQuery);
		// Unlike most methods here, failures while compiling or running this statement are not
		// caught and reach the caller.
		SQLiteStatement statement=super.helper.getWritableDatabase().compileStatement(codeQuery);
		int count;
		try {
			count=statement.executeUpdateDelete();
		} finally {
			// Closing in finally releases the statement even when execution throws.
			statement.close();
		}
		Timber.tag("ItemDao").v("deleteItemsByMailBoxId, result "+count);
	}

	public Item getItem(Long id, CategoryDao categoryDao, OrderFilter orderFilter){
		// Stays null when no row matches, the cursor is null, or reading fails.
		Item item=null;
		try{
			Cursor cursor=getItemCursor(id, orderFilter);
			if (cursor != null){
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					item=readItem(cursor, categoryDao);
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return item;
	}

	public Cursor getItemCursor(long id, OrderFilter orderFilter) {
		String [] args={ String.valueOf(id) };
		try{
			SQLiteDatabase db=super.helper.getWritableDatabase();
			StringBuilder sb=new StringBuilder();
			// Selection is "href=? and " plus the filter text, and the one bound argument fills
			// that href placeholder.
			sb.append(columnPlaceholder(ItemColumns.hrefColumn)).append(" and ");
			sb.append(buildFilterSelection("item", orderFilter));
			return db.query("item",toStringArray(), sb.toString(), args,null,null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a cursor over the order's items, most expensive first, which the caller must close;
	 * returns null on failure.
	 */
	public final Cursor getItemCursorByOrderId(long orderId, OrderFilter orderFilter){
		String [] args={ String.valueOf(orderId) };
		String selection = columnPlaceholder(ItemColumns.orderIdColumn) + " AND " +
				buildFilterSelection( "item", orderFilter);
		try{
			SQLiteDatabase db=super.helper.getWritableDatabase();
			String groupby=null;
			String having=null;
			String orderby=ItemColumns.priceColumn.name+" DESC";
			return db.query("item",toStringArray(),
				selection,args, groupby,having,orderby);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	//read one item object from Cursor
	public Item readItem(Cursor cursor, CategoryDao categoryDao) {
		// Every column read here must be in the cursor or getColumnIndexOrThrow throws, so joined
		// queries select item.*; update_time and deleted are not read.
		Item item = new Item();
		item.setProductUrl(cursor.getString(cursor.getColumnIndexOrThrow("product_url")));
		item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
		item.setPurchaseDate(cursor.getString(cursor.getColumnIndexOrThrow("purchase_date")));
		item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
		item.setHref(cursor.getString(cursor.getColumnIndexOrThrow("href")) );
		// SQLite returns 0 from getInt for NULL, so a missing price or quantity reads as 0.
		item.setPrice(cursor.getInt(cursor.getColumnIndexOrThrow("price")));
		item.setQuantity(cursor.getInt(cursor.getColumnIndexOrThrow("quantity")));
		item.setReturned(cursor.getInt(cursor.getColumnIndexOrThrow("returned")) > 0);

		item.setCategory(categoryDao.getCategoryByName(cursor.getString(cursor.getColumnIndexOrThrow("category"))));
		// This replaces the href set above with the slash form, so 42 becomes "/42".
		item.setHref("/" + cursor.getLong(cursor.getColumnIndexOrThrow("href")));

		// The Order holds only its href; a NULL order_id reads as 0 and gives "/0".
		Order order = new Order();
		order.setHref("/" + cursor.getLong(cursor.getColumnIndexOrThrow("order_id")));
		item.setOrder(order);

		return item;
	}

	public List<Item> getItemsByMailboxId(long mailboxId, CategoryDao categoryDao){
		StringBuilder sb=new StringBuilder();
		// Joins item to orders on order_id = orders.href, so items whose order_id matches no order
		// are not returned.
		sb.append("SELECT ").append("item").append(".* FROM ").append("item");
		sb.append(" , ").append("orders").append(" where ");
		sb.append("order_id").append(" = ");
		sb.append("orders").append(".").append("href").append(" and ");
		sb.append("mailbox").append(" = ").append(mailboxId);
		String dbQuery=sb.toString();
		Timber.tag("ItemDao").v("getItemsByMailboxId, query:"+dbQuery);
		List<Item> itemList = new ArrayList<Item>();
		// Query failures are not caught here and reach the caller.
		Cursor cursor=super.helper.getWritableDatabase().rawQuery(dbQuery,null);
		while(cursor.moveToNext()) {
			itemList.add(readItem(cursor, categoryDao));
		}
		cursor.close();
		return itemList;
	}

	public List<Item> getItemsByOrderId(long orderId, CategoryDao categoryDao, OrderFilter orderFilter){
		// Returns an empty list when the cursor is null or reading fails.
		List<Item> itemList = new ArrayList<Item>();
		try{
			Cursor cursor=getItemCursorByOrderId(orderId, orderFilter);
			if (cursor != null){
				while(cursor.moveToNext()){
					itemList.add(readItem(cursor, categoryDao));
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return itemList;
	}

	public List<Item> searchItems(String filterText, OrderFilter orderFilter, CategoryDao categoryDao){
		List<Item> itemList = new ArrayList<Item>();
		// Unlike getItemsByOrderId, failures while reading rows are not caught here.
		Cursor cursor = searchItemsCursor(filterText, orderFilter);
		while(cursor.moveToNext()){
			itemList.add(readItem(cursor, categoryDao));
		}
		cursor.close();
		return itemList;
	}

	public Cursor searchItemsCursor(String filterText, OrderFilter orderFilter) {
		final String or = "or";
		// Each of the four fields is matched with LIKE against "%text%"; price is compared as
		// text, so "12" matches a price of 1299.
		String selection=	"("+ ItemColumns.descriptionColumn.name + " LIKE ? "+or+" "+
				ItemColumns.priceColumn.name+ " LIKE ?"+" "+or+" "+
				"order_date" + " LIKE ?"+" "+or+" " +
				"merchant_name" +" LIKE ? )" + " and ";

		String[] args = null;
		if(filterText!=null) {
			args = new String[]{"%" + filterText + "%", "%" + filterText + "%", "%" + filterText + "%", "%" + filterText + "%"};
		}

		// The filter selection is appended straight after the trailing "and", and the order
		// selection follows only when buildOrderSelection returns one.
		selection=selection+ buildFilterSelection( "item", orderFilter);

		String orderSelection = buildOrderSelection(orderFilter, true);
		if (orderSelection != null) {
			selection = selection + " and " + orderSelection;
		}

		// Ties each order to its merchant row, so orders without a matching merchant drop out.
		selection = selection+" and "+"merchants.href=orders.merchant";
		try{
			SQLiteDatabase db=super.helper.getWritableDatabase();
			StringBuilder sb=new StringBuilder();
			// The select adds merchant_name, unsupported_merchant_name and merchants.href as
			// merchantHref after item.*, so readers look them up by those names.
			sb.append("select DISTINCT ").append("item").append(".href,");
			sb.append("item").append(".*");
			sb.append(", "+"unsupported_merchant_name");
			sb.append(", "+"merchant_name");
			sb.append(", "+"merchants"+".href AS "+"merchantHref");
			sb.append("  from ").append("item").append(",").append("merchants").append(",").append("orders").append(" where ").append(selection);
			// purchase_date is TEXT, so rows come in string order; newest first holds only when
			// dates are stored in a sortable text form.
			sb.append(" order by ").append("purchase_date").append(" DESC");

			String dbQuery = sb.toString();
			Timber.tag("ItemDao").v("searchItems->rawQuery: "+dbQuery);
			return db.rawQuery(dbQuery, args);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


    public String getEarliestPurchaseDate() {
        SQLiteDatabase db= helper.getWritableDatabase();
        // MIN compares the TEXT dates as strings and yields NULL on an empty table, so this
        // returns null then.
        Cursor c = db.rawQuery("SELECT MIN(purchase_date) FROM item",null);
        c.moveToFirst();
        String minDate = c.getString(0);
        return minDate;
    }


    /**
     * One GROUP BY row of getSpendingByCategory: total price times quantity, and the number of
     * items.
     */
    public static class CategorySpending{
        public final String category;
        public final int spent;
        public final int itemCount;
        public CategorySpending(String category, int spent, int itemCount){
            this.category=category;
            this.spent=spent;
            this.itemCount=itemCount;
        }

        public String toString(){
            StringBuilder sb=new StringBuilder();
            sb.append("category ").append(category);
            sb.append(", spent ").append(spent);
            sb.append(", itemCount ").append(itemCount);
            return sb.toString();
        }
    }

	/**
	 * Spend and item count for one mailbox, built by getItemTotalByMailboxId.
	 */
	public static class Totals{
		public final int spent;
		public final int itemCount;
		public Totals(int spent, int itemCount){
			this.spent=spent;
			this.itemCount=itemCount;
		}

		public String toString(){
			StringBuilder sb=new StringBuilder();
			sb.append("spent ").append(spent);
			sb.append(", itemCount ").append(itemCount);
			return sb.toString();
		}
	}


	/**
	 * Groups items that are not returned by category; items with a NULL category form one group
	 * with a null name. Returns an empty list on failure.
	 */
	public List<CategorySpending> getSpendingByCategory(OrderFilter orderFilter){
		List<CategorySpending> list=new ArrayList<CategorySpending>();
		SQLiteDatabase db=null;
		try{
			String orderSelection = buildOrderSelection(orderFilter, true);
			db=super.helper.getWritableDatabase();
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT SUM("+ItemDao.ItemColumns.priceColumn.name+"*"+ItemDao.ItemColumns.quantityColumn.name+"), ");
			sb.append(ItemDao.ItemColumns.categoryColumn.name+", COUNT(*) ");
			sb.append(" FROM "+"item" +" ");
			sb.append(",orders");
			sb.append(" WHERE ");
			sb.append(buildFilterSelection("item", orderFilter));
			sb.append(orderSelection == null ? "" : " AND "+ buildOrderSelection(orderFilter, true) );
			sb.append(" AND "+ItemDao.ItemColumns.returnedColumn.name+"=0 ");
			sb.append(" GROUP BY "+ItemDao.ItemColumns.categoryColumn.name+";");
			String dbQuery = sb.toString();
			Timber.tag("ItemDao").v("query : "+dbQuery);
			Cursor cursor=db.rawQuery(dbQuery,null);
			while(cursor.moveToNext()){
				// Query columns are 0 = sum, 1 = category, 2 = count, reordered here into the
				// constructor's (category, spent, count).
				list.add(new CategorySpending(cursor.getString(1), cursor.getInt(0), cursor.getInt(2)));
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Spend (price times quantity) and item count of the items in this mailbox's orders that pass
	 * the filter; returned items are left out, as in getSpendingByCategory. Zero totals on failure.
	 */
	public Totals getItemTotalByMailboxId(long mailboxId, OrderFilter orderFilter){
		int spent=0;
		int itemCount=0;
		Cursor cursor=null;
		try{
			String orderSelection = buildOrderSelection(orderFilter, true);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT SUM(item.price*item.quantity), COUNT(*) FROM item, orders WHERE ");
			sb.append(buildFilterSelection("item", orderFilter));
			// Without an order selection, the join falls back to order_id = orders.href, and the
			// mailbox id is bound as a parameter.
			sb.append(" AND ").append(orderSelection == null ? "order_id=orders.href" : orderSelection);
			sb.append(" AND orders.mailbox=? AND item.returned=0");
			String dbQuery = sb.toString();
			Timber.tag("ItemDao").v("getItemTotalByMailboxId, query:"+dbQuery);
			cursor=super.helper.getWritableDatabase().rawQuery(dbQuery, new String[]{String.valueOf(mailboxId)});
			// An aggregate always yields one row; with no matches SUM is NULL and reads as 0,
			// while two items at 500×2 and 300×1 give spent 1300 and count 2.
			if(cursor.moveToFirst()){
				spent=cursor.getInt(0);
				itemCount=cursor.getInt(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return new Totals(spent, itemCount);
	}

}
