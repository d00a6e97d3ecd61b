/*
 * Shows a mixed list of chapter and lesson objects in one ListView. Chapters render as grey
 * headings that cannot be tapped, and lessons as "chapter-number title" rows. The current field
 * decides which lesson is drawn orange; a tap replaces it, redraws the list and passes the lesson
 * to the listener.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.lesson;

import java.util.List;

/**
 * Full-screen side panel listing the lessons under their chapter titles; the playing lesson is
 * highlighted. A tap on a lesson marks it and hands it to the listener.
 */
public class FullplaySectionsView extends LinearLayout {

	private OnSectionListClickListener listener;
	/**
	 * Compared by id with each lesson row; null highlights nothing.
	 */
	private lesson current;

	public FullplaySectionsView(final Context context, final List<Object> sections, lesson current) {
		super(context);
		this.current = current;
		final int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return sections == null ? 0 : sections.size();
			}

			@Override
			public Object getItem(int position) {
				return sections.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			// Returning false makes the list ask isEnabled for each row, which is what keeps
			// chapter headings from being tapped.
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				// Only lesson rows are enabled, so the click handler's cast to lesson holds for
				// every click it receives.
				return sections.get(position) instanceof lesson;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused when it is a TextView; padding, text and colour are
				// all set again below, so nothing from its earlier row shows.
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
				row.setPadding(pad, pad, pad, pad);
				Object item = sections.get(position);
				if (item instanceof chapter) {
					row.setText(((chapter) item).getTitle());
					row.setTextColor(Color.LTGRAY);
				} else {
					lesson l = (lesson) item;
					row.setText(l.getChapterNumber() + "-" + l.getNumber() + " " + l.getTitle());
					// Id equality, not object identity, marks the playing row, so another lesson
					// instance with the same id still matches.
					boolean playing = FullplaySectionsView.this.current != null
							&& l.getId().equals(FullplaySectionsView.this.current.getId());
					row.setTextColor(playing ? Color.rgb(0xff, 0x8c, 0x00) : Color.WHITE);
				}
				return row;
			}
		};
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lesson l = (lesson) sections.get(position);
				FullplaySectionsView.this.current = l;
				// Redraws the visible rows so the highlight moves from the old lesson to the
				// tapped one.
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onSectionListClick(l);
				}
			}
		});
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setOnSectionListClickListener(OnSectionListClickListener listener) {
		this.listener = listener;
	}

	public interface OnSectionListClickListener {
		public void onSectionListClick(lesson section);
	}
}
