/*
 * Runs an image search for the text in the host activity's search view, first emptying the
 * fragment's current results.
 */
package app.order.details;

import android.text.TextUtils;

import com.welsavik.ui.details.ChangeImageActivity;
import com.welsavik.ui.details.ChangeImageFragment;

public class ChangeImageSearchTask implements java.lang.Runnable {
    public final ChangeImageFragment fragment;
    public ChangeImageSearchTask(ChangeImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.imageAdapter != null) {
            fragment.imageAdapter.clear();
            fragment.imageAdapter.notifyDataSetChanged();
        }
        // Assumes the fragment is attached to a ChangeImageActivity; the cast fails otherwise.
        String query = ((ChangeImageActivity) fragment.getActivity()).searchView.getQuery().toString().toString();
        timber.log.Timber.tag("ChangeImageFragment").v("searchImage " + query);
        // An empty query leaves the results cleared and starts no search.
        if (!TextUtils.isEmpty(query)) {
            fragment.imageSearchController.searchImage(query, "", 0, 18);
        }
    }
}
