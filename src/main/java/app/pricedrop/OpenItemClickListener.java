/*
 * Loads the full item behind the fragment's price drop from the database and starts the activity
 * built by createChangeImageIntent for it.
 */
package app.pricedrop;

import android.view.View;

import app.auth.link.IntentFactory;
import app.dao.CategoryDao;
import app.dao.ItemDao;

import com.welsavik.common.model.Item;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

public final class OpenItemClickListener implements View.OnClickListener {
    public final PriceDropDetailsFragment fragment;

    public OpenItemClickListener(PriceDropDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ItemDao itemDao = SliceDB.itemDao;
        Long key = fragment.priceDrop.getItem().getKey();
        CategoryDao categoryDao = SliceDB.categoryDao;
        // Re-reads the item by key through the item dao, passing the category dao and the default
        // application query, instead of using the item embedded in the price drop.
        Item item = itemDao.getItem(key, categoryDao,
                SliceDB.applicationDao.createDefaultQuery());
        fragment.startActivity(IntentFactory.createChangeImageIntent(fragment.getContext(), item, null));
    }

}
