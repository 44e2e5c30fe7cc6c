/*
 * Binds search suggestion rows, read from a cursor with Android's SearchManager suggestion
 * columns, into list items. newView inflates the row layout and caches its views in a
 * SuggestionViewHolder stored as the view's tag. bindView copies text 1, text 2, the icon and _id
 * from the current row into that holder. A row click reaches the Context when it implements
 * OnSuggestionClickListener. The listener gets the row id and, only when that id is 0, the first
 * line's text as the query.
 */
package app.gdpr;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welsavik.R;

public class SuggestionCursorAdapter
    extends SimpleCursorAdapter
{
    /**
     * Views of one row plus the _id of the row last bound to it, kept on the row view's tag.
     */
    public static class SuggestionViewHolder
    {
        public long suggestionId;
        public View container;
        public TextView line1;
        public TextView line2;
        public ImageView icon;
    }

    /**
     * Implemented by the hosting Context to receive row clicks; query is non-null only when
     * suggestionId is 0.
     */
    public interface OnSuggestionClickListener
    {
        public void onSuggestionClick(long suggestionId, String query);
    }

    public Context context;
    public LayoutInflater inflater;

    public SuggestionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int flags)
    {
        // The superclass starts with a null cursor, so the adapter shows no rows until a cursor is
        // set on it.
        super(context, layout, null, from, to, flags);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Reuses the holder that newView stored in the tag, so no findViewById runs on each bind.
        final SuggestionViewHolder holder = (SuggestionViewHolder) view.getTag();

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor must carry text 1, text 2, icon 1 and _id.
        final String suggestion1 =
            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
        final String suggestion2 =
            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2));
        final int icon = cursor
            .getInt(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));

        holder.suggestionId =
            cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        holder.line1.setText(suggestion1);
        // An empty second line is set to GONE so the row shrinks, while icon resource 0 uses
        // INVISIBLE so the icon keeps its space and the text stays aligned.
        if (!TextUtils.isEmpty(suggestion2))
        {
            holder.line2.setText(suggestion2);
            holder.line2.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.line2.setVisibility(View.GONE);
        }
        if (icon == 0)
        {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(icon);
        }

        // A fresh listener is attached on every bind; it reads holder.suggestionId at click time,
        // so it reports the row last bound to this recycled view.
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SuggestionCursorAdapter.this.context instanceof OnSuggestionClickListener)
                {
                    final OnSuggestionClickListener clickListener =
                        (OnSuggestionClickListener) SuggestionCursorAdapter.this.context;
                    // Id 0 passes the displayed first line as the query; any other id passes null
                    // with the id.
                    clickListener.onSuggestionClick(holder.suggestionId, holder.suggestionId == 0
                        ? holder.line1.getText().toString() : null);
                }
            }
        });

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // attachToRoot is false, so parent supplies layout params without the view being added;
        // the list adds it itself.
        final View view = this.inflater.inflate(R.layout.search_suggestion_list_item, parent, false);
        SuggestionViewHolder holder = new SuggestionViewHolder();
        holder.container = view;
        holder.line1 = (TextView) view.findViewById(R.id.line1);
        holder.line2 = (TextView) view.findViewById(R.id.line2);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        view.setTag(holder);
        return view;
    }
}
