/*
 * Broadcast receiver that mirrors the disable receiver. Whatever intent it receives, it logs a
 * verbose line and turns tracking back on for the helper's branch object.
 */
package app.crashreport;

import timber.log.Timber;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavik.external.BranchHelper;

public class BranchEnableReceiver extends BroadcastReceiver
{
    public final BranchHelper branchHelper;

    public BranchEnableReceiver(BranchHelper branchHelper) {
        super();
        this.branchHelper = branchHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag("BranchHelper").v("enable tracking");
        // Passing false re-enables tracking and undoes disableTracking(true).
        branchHelper.branch.disableTracking(false);
    }
}
