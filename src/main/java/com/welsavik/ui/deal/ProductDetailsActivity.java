package com.welsavik.ui.deal;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welsavik.ui.common.SimpleSinglePaneActivity;

/**
 * A deal's product page: hosts WebViewFragment, which gets the extras (webfragurlkey, sharetext)
 * as its arguments. The title is the product description (Intent.EXTRA_TITLE).
 */
public class ProductDetailsActivity extends SimpleSinglePaneActivity {

    @Override
    public Fragment createFragment() {
        return new WebViewFragment();
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public boolean displayHomeAsUp() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
