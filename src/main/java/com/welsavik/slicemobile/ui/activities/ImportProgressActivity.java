/*
 * Shows the import_progress layout as a screen and inherits all other behaviour from
 * FragmentActivityWithAnalytics.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;

import com.welsavik.R;

public class ImportProgressActivity extends FragmentActivityWithAnalytics 
{
    
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.import_progress);
  }
}
