/*
 * Turns a plain view click into a callback carrying the list position fixed at construction,
 * together with the view that was clicked.
 */
package app.listeners;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
	public final Callback listener;
	public final int position;
	
	public interface Callback {
		void onPositionClick(int position, View sourceView);
	}

	public PositionClickListener(Callback listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		listener.onPositionClick(position, view);
	}
}
