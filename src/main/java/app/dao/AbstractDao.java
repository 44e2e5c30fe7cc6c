/*
 * Base class for table access objects that all work through one SQLiteOpenHelper. Subclasses
 * supply the table name, save and createTable. Those that override getColumns also get
 * createTableSql, which turns the column list into a CREATE TABLE IF NOT EXISTS statement, and
 * toStringArray, which gives the same names as a query projection. Static helpers build selection
 * strings, and deleteAll and dropTable print errors instead of throwing them.
 */
package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;

/**
 * Create a dao object by SQLiteOpenHelper
 */
public abstract class AbstractDao {

    /**
     * Each database call in these classes opens the writable database through this helper.
     */
    public SQLiteOpenHelper helper;

    public AbstractDao(SQLiteOpenHelper helper){
        this.helper=helper;
    }

    public abstract String getTableName();
    public abstract void save(ContentValues cv);
    public abstract void createTable(SQLiteDatabase db);
    public boolean isClearedOnReset() { return true; }

    public static class Column{
        public final String name;
        public final String type;
        public final String constraint;
        public Column(String name, String type, String constraint){
            this.name = name;
            this.type = type;
            this.constraint = constraint;
        }

        /**
         * Writes name, type and constraint with a space after each, leaving null parts empty, so
         * Column("price"," INTEGER",null) gives "price  INTEGER  ".
         */
        public String toString(){
            StringBuilder sb=new StringBuilder();
            if(name!=null)sb.append(name);
            sb.append(" ");
            if(type!=null)sb.append(type);
            sb.append(" ");
            if(constraint!=null)sb.append(constraint);
            sb.append(" ");
            return sb.toString();
        }
    }

    /**
     * Gives "name=?" so the value is bound through selection arguments, for example "href=?".
     */
    public static String columnPlaceholder(Column column){
        return String.format("%1$s=?",column.name);
    }

    /**
     * Puts the value's text straight into the clause, so href and 42 give "href=42"; strings are
     * not quoted.
     */
    public static String columnEquals(Column column, Object value) {
        return String.format("%1$s=%2$s",column.name,value);
    }

    /**
     * Subclasses must override this before calling createTableSql or toStringArray, because the
     * base version throws.
     */
    public List<Column> getColumns(){
        throw new RuntimeException("not implemented");
    }

    public String createTableSql(){
        Optional<String> cp = Optional.empty();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append("(");
        // Joins the column definitions with commas in list order; an empty list leaves reduce with
        // no value, and get() then fails.
        String sql=Stream.of(getColumns()).map(Column::toString).reduce((a,b)->a+","+b).get();
        sb.append(sql);
        if(cp.isPresent())sb.append(","+cp);
        sb.append(")");
        Timber.tag("Dao").v("buildTableCreationSqlString "+sb.toString());
        return sb.toString();
    }

    public long requireId(ContentValues cv){
        // A missing or null "href" counts as 0, and 0 is rejected, so callers must supply a
        // nonzero href.
        long id=cv.getAsLong("href")==null?0:cv.getAsLong("href");
        if(id==0){
            throw new IllegalArgumentException("id not found");
        }
        return id;
    }

    /**
     * Column names in getColumns order, used as the query projection.
     */
    public String[] toStringArray(){
        return Stream.of(getColumns()).map(col->{
            return col.name;
        }).toArray(String[]::new);
    }

    /**
     * Failures are printed only, so callers cannot tell whether any rows were removed.
     */
    public void deleteAll(){
        try{
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("DELETE FROM "+ getTableName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the table if it exists; errors are printed, not thrown.
     */
    public void dropTable(SQLiteDatabase db, int oldVersion, int newVersion){
        try {
            String sql = "DROP TABLE IF EXISTS " + getTableName();
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
