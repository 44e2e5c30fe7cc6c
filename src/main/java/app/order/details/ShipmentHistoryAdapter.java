/*
 * Binds one shipment's tracking history as a vertical timeline, one row per Shipment.History
 * entry. Each row shows activity, timestamp and location. The connector above the first row and
 * the one below the last are hidden. The dot and marker icons come from the entry's text, its
 * position and the shipment's status code.
 */
package app.order.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.common.model.Shipment;

import java.util.List;

public class ShipmentHistoryAdapter extends ArrayAdapter<Shipment.History> {

    /**
     * Holds the seven views of a timeline row; it is stored as the row's tag so recycled rows skip
     * the lookups.
     */
    public static class HistoryViewHolder {
        public ImageView marker;
        public View topSeparator;
        public ImageView dot;
        public View bottomSeparator;
        public TextView activityView;
        public TextView timestampView;
        public TextView locationView;

        public HistoryViewHolder(ImageView marker, View topSeparator, ImageView dot,
                                 View bottomSeparator, TextView activityView, TextView timestampView,
                                 TextView locationView) {
            this.marker = marker;
            this.topSeparator = topSeparator;
            this.dot = dot;
            this.bottomSeparator = bottomSeparator;
            this.activityView = activityView;
            this.timestampView = timestampView;
            this.locationView = locationView;
        }
    }

    public LayoutInflater inflater;
    public int layoutId;
    /**
     * Read only for its status code; when it or its status is null, the status counts as 0.
     */
    public Shipment shipment;

    public ShipmentHistoryAdapter(Context context, Shipment shipment, int layoutId, List<Shipment.History> objects) {
        super(context, layoutId, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.shipment = shipment;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new HistoryViewHolder((ImageView) convertView.findViewById(R.id.marker), convertView.findViewById(R.id.top_separator),
                    (ImageView) convertView.findViewById(R.id.dot), convertView.findViewById(R.id.bottom_separator),
                    (TextView) convertView.findViewById(R.id.activity), (TextView) convertView.findViewById(R.id.timestamp),
                    (TextView) convertView.findViewById(R.id.location));
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        Shipment.History history = getItem(position);
        // Example with three entries: row 0 hides its top line, row 2 hides its bottom line, row 1
        // shows both; a single entry hides both.
        holder.topSeparator.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.bottomSeparator.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        String activity = history.getActivity();
        // A missing activity becomes empty so the text checks below never see null.
        if (activity == null) {
            activity = "";
        }

        holder.timestampView.setText(history.getTimestamp());
        holder.activityView.setText(activity);
        holder.locationView.setText(history.getLocationString());

        int status = 0;
        if (shipment != null && shipment.getStatus() != null) {
            status = shipment.getStatus().getCode();
        }

        // The first match wins. The destination icon needs row 0, text containing "delivered" and
        // DELIVERED status. The package-out icon goes to any row with "out for delivery". The
        // shipped icon goes to the last row. Any other row gets a hollow dot and a hidden marker.
        // The text is lowercased first, so case does not matter.
        if (activity.toLowerCase().contains("delivered") && position == 0 && status == Shipment.ShipmentStatus.DELIVERED.getValue()) {
            holder.dot.setImageResource(R.drawable.ic_circle_solid);
            holder.marker.setImageResource(R.drawable.ic_destination);
            holder.marker.setVisibility(View.VISIBLE);
        } else if (activity.toLowerCase().contains("out for delivery")) {
            holder.dot.setImageResource(R.drawable.ic_circle_solid);
            holder.marker.setImageResource(R.drawable.ic_packageout);
            holder.marker.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            holder.dot.setImageResource(R.drawable.ic_circle_solid);
            holder.marker.setImageResource(R.drawable.ic_packageshipped);
            holder.marker.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setImageResource(R.drawable.ic_circle_hollow);
            holder.marker.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
