/*
 * Builds navigation drawer rows from triples of unselected icon, selected icon and title. getView
 * inflates a separator row when a separator layout is set and the title equals the
 * separator_anchor string. Otherwise it fills in the title and icon. A row whose position matches
 * the BaseDrawerActivity's selectedPosition gets blue text and its selected icon; other rows get
 * the unselected icon.
 */
package app.ui.main.drawer;

import org.apache.commons.lang3.tuple.Triple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.ui.common.base.BaseDrawerActivity;

import java.util.List;

public class DrawerItemAdapter
    extends ArrayAdapter<Triple<Integer, Integer, String>>
{
    public Context context;
    public List<Triple<Integer, Integer, String>> items; // unselected icon, selected icon, title
    public int itemLayout;
    /**
     * 0 means no separator layout, so every row, including one titled with the anchor string, is
     * drawn as a normal item.
     */
    public int separatorLayout = 0;

    public DrawerItemAdapter(Context context, int resource,
            List<Triple<Integer, Integer, String>> items)
    {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.itemLayout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);        

        View view = null;
        if (this.separatorLayout != 0
            && this.items.get(position).getRight().equals(
                this.getContext().getString(R.string.separator_anchor)))
        {
            view = inflater.inflate(this.separatorLayout, parent, false);
        }
        else
        {
            // convertView is not used; every call inflates a new row.
            view = inflater.inflate(this.itemLayout, parent, false);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(this.items.get(position).getRight());

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // The adapter's context must be a BaseDrawerActivity, or this cast throws
            // ClassCastException; the selection is read on each getView, so notifyDataSetChanged
            // repaints it.
            int currentSelectedPosition = ((BaseDrawerActivity) this.getContext()).selectedPosition;

            if (currentSelectedPosition == position)
            {
                title.setTextColor(this.context.getResources().getColor(R.color.slice_blue));
                // getMiddle is the selected icon and getLeft the unselected one.
                icon.setImageResource(this.items.get(position).getMiddle());
            }
            else
            {
                title.setTextColor(this.context.getResources()
                    .getColor(R.color.transparent_black_87));
                icon.setImageResource(this.items.get(position).getLeft());
            }
        }
        return view;
    }
}
