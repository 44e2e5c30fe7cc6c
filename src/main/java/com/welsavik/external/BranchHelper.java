package com.welsavik.external;

import shared.text.util.format.LogFormat;

import io.branch.referral.Branch;

public class BranchHelper
{
    public static BranchHelper instance;
    public Branch branch;

    public static class Event {}

    public void trackCompletedAction(String str) {
        // The debug line is written before the Branch call, so it is logged even if that call
        // throws.
        m.a.a.b("BranchHelper").d(LogFormat.concat("userCompletedAction ", str));
        this.branch.y(str, null, null);
    }
}
