/*
 * Logs a completed-action name, then passes it to the held Branch instance with null for the other
 * two arguments.
 */
package com.welsavik.external;

import timber.log.Timber;

import io.branch.referral.Branch;

public class BranchHelper
{
    public static BranchHelper instance;
    public Branch branch;

    public static class Event {}

    public void trackCompletedAction(String str) {
        Timber.tag("BranchHelper").d("userCompletedAction " + str);
        this.branch.userCompletedAction(str, null, null);
    }
}
