/*
 * Creates a new centred TextView on each onCreateView and sets its text only when arguments exist,
 * so a fragment built without arguments shows an empty view.
 */
package com.zalbezo.needs.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tab that only shows the text of its "title" argument in the middle.
 */
public class TagFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		if (getArguments() != null) {
			// A bundle without "title" yields null text.
			text.setText(getArguments().getString("title"));
		}
		return text;
	}
}
