/*
 * Builds one centred row per offered quality from string resources and colours the row whose text
 * equals current. A tap reports that row's label text through the listener set later.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zzzedu.app.R;

/**
 * Full-screen side panel listing the video qualities up to maxLevel (1 = 480, 2 = 720,
 * 3 = 1080); the current one is highlighted. A tap hands back the label text.
 */
public class FullplayRadiosView extends LinearLayout {

	/**
	 * Index i holds level i+1, so maxLevel 2 offers the first two entries and maxLevel 0 or 1
	 * still offers the first.
	 */
	private static final int[] RATIOS = { R.string.ratio_480, R.string.ratio_720, R.string.ratio_1080 };
	private OnRatioListClickListener listener;

	public FullplayRadiosView(Context context, String current, int maxLevel) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 12dp of vertical padding per row, converted to pixels by screen density, for example
		// 36px at density 3.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		// 480 is always offered.
		for (int i = 0; i < RATIOS.length && (i == 0 || i < maxLevel); i++) {
			final String label = context.getString(RATIOS[i]);
			TextView row = new TextView(context);
			row.setText(label);
			row.setGravity(Gravity.CENTER);
			row.setPadding(0, pad, 0, pad);
			// Matching is by exact label text, so current must equal one of the resource strings
			// to be highlighted.
			row.setTextColor(label.equals(current) ? Color.rgb(0xff, 0x8c, 0x00) : Color.WHITE);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRatioListClick(label);
					}
				}
			});
			addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	public void setOnRatioListClickListener(OnRatioListClickListener listener) {
		this.listener = listener;
	}

	public interface OnRatioListClickListener {
		public void onRatioListClick(String ratiotype);
	}
}
