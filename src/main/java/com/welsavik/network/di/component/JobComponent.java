/*
 * Exposes a single inject method that takes a BaseJob to be supplied with dependencies.
 */
package com.welsavik.network.di.component;

import com.welsavik.network.job.BaseJob;

public interface JobComponent {

    void inject(BaseJob job);
}
