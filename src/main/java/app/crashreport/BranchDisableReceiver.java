/*
 * Broadcast receiver that turns tracking off on the helper's branch object, whatever intent
 * arrives.
 */
package app.crashreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavik.external.BranchHelper;

public class BranchDisableReceiver extends BroadcastReceiver
{
    public final BranchHelper branchHelper;

    public BranchDisableReceiver(BranchHelper branchHelper) {
        super();
        this.branchHelper = branchHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing true disables tracking; the enable receiver passes false to reverse it.
        branchHelper.branch.disableTracking(true);
    }
}
