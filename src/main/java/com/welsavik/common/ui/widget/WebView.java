package com.welsavik.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView subclass whose only change is how it handles window focus changes.
 */
public class WebView extends android.webkit.WebView {
	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * A NullPointerException thrown by the platform during a focus change is swallowed here, so it
	 * does not crash the app.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
	    try {
	        super.onWindowFocusChanged( hasFocus );
	    } catch( NullPointerException e ) { }
	}
}
