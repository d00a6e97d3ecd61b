/*
 * Small working replacement for the PinnedSectionListView library: a ListView whose adapter marks
 * the view types of section headers; the header of the section at the top of the list is drawn
 * pinned at the top (pushed up by the next header), with a shadow under it when wanted.
 */
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinned;
	private boolean shadowVisible = true;
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x50000000, 0x00000000 });

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	private boolean isHeader(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	/**
	 * This class only draws the header, so a tap on the pinned header goes to whatever row lies
	 * under it; the library's PinnedSectionListView turns a tap on the pinned header into a click
	 * on that section.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		while (section >= 0 && !isHeader(adapter, section)) {
			section--;
		}
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		pinned = adapter.getView(section, pinned, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = pinned.getMeasuredHeight();
		pinned.layout(0, 0, width, height);
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (isHeader(adapter, first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		pinned.draw(canvas);
		if (shadowVisible) {
			shadow.setBounds(0, height, width, height + height / 4);
			shadow.draw(canvas);
		}
		canvas.restore();
	}
}
