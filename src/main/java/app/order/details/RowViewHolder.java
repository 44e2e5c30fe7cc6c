/*
 * Plain holder for a row's root, image, badge and text views, all set by the constructor.
 */
package app.order.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RowViewHolder {
    public RowViewHolder(View root, ImageView image, View badge, TextView text) {
        this.root = root;
        this.image = image;
        this.badge = badge;
        this.text = text;
    }
    public View root;
    public ImageView image;
    public View badge;
    public TextView text;
}
