/*
 * Fills a GridView from Emoparser's drawable ids plus one trailing delete cell, and forwards each
 * tap to the listener as the tapped position with a fixed 0. Taps are reported only after
 * setAdapter() has run. The listener is read at click time, so it may be set before or after
 * setAdapter().
 */
package com.needs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of the emoji followed by a delete key. All emoji fit on one page (page 0): a click on
 * emoji i reports (i, 0), the delete key reports (number of emoji, 0).
 */
public class EmoGridView extends GridView {

	public interface OnEmoGridViewItemClick {
		void onItemClick(int facesPos, int viewIndex);
	}

	private OnEmoGridViewItemClick listener;

	public EmoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEmoGridViewItemClick(OnEmoGridViewItemClick listener) {
		this.listener = listener;
	}

	/** Fills the grid from Emoparser. */
	public void setAdapter() {
		// The adapter keeps this array reference for its whole life.
		final int[] resIds = Emoparser.getInstance(getContext()).getResIdList();
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One extra cell for the delete key: six emoji give a count of 7.
				return resIds.length + 1;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				// Cells are 36 dp square, for example 72 px at density 2.0; a recycled ImageView
				// is reused when the grid offers one.
				int size = (int) (36 * getResources().getDisplayMetrics().density);
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				// Positions past the emoji show the platform delete icon; with 6 emoji that is
				// position 6.
				image.setImageResource(position < resIds.length ? resIds[position]
						: android.R.drawable.ic_input_delete);
				return image;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are dropped while no listener is set.
				if (listener != null) {
					// The grid position is passed unchanged, so position resIds.length means
					// delete.
					listener.onItemClick(position, 0);
				}
			}
		});
	}
}
