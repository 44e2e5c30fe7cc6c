/*
 * Shows one page of a five-page tour. newInstance puts the page number into a Bundle under "index"
 * and passes it to e(...), and a(...) reads "index" back through i() to pick the image, header and
 * body for that page.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavik.R;

public final class TourPageFragment extends Fragment {

	public static TourPageFragment newInstance(int pos) {
		TourPageFragment frag = new TourPageFragment();

		Bundle b = new Bundle();
		b.putInt("index", pos);
		frag.e(b);

		return frag;
	}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.tour_page, container, false);

		ImageView image = (ImageView) view.findViewById(R.id.tourImage);
		TextView header = (TextView) view.findViewById(R.id.tourHeader);
		TextView body = (TextView) view.findViewById(R.id.tourBody);

		int index = i().getInt("index");
		// Only indexes 0 to 4 have content; any other value leaves the three views as the layout
		// defines them.
		switch (index) {
			case 0:
				image.setImageResource(R.drawable.tour_welcome);
				header.setText(R.string.tour_welcome_header);
				body.setText(R.string.tour_welcome_body);
				break;

			case 1:
				image.setImageResource(R.drawable.tour_updates);
				header.setText(R.string.tour_updates_header);
				body.setText(R.string.tour_udpates_body);
				break;

			case 2:
				image.setImageResource(R.drawable.tour_track);
				header.setText(R.string.tour_track_header);
				body.setText(R.string.tour_track_body);
				break;

			case 3:
				image.setImageResource(R.drawable.tour_receipt);
				header.setText(R.string.tour_receipt_header);
				body.setText(R.string.tour_receipt_body);
				break;

			case 4:
				image.setImageResource(R.drawable.tour_price_drop);
				header.setText(R.string.tour_price_drop_header);
				body.setText(R.string.tour_price_drop_body);
				break;
		}

		return view;
	}
}
