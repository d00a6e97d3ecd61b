/*
 * Each row view carries its helper as its tag. QuickAdapter calls get, which reuses the tag of a
 * recycled view or inflates a new row. convert then chains setters that find each child by id once
 * and cache it. Each setter casts the child to the type it needs, so an id must name a view of
 * that kind.
 */
package com.zalbezo.needs.base.adaper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;

/**
 * View holder of one QuickAdapter row: finds its child views once and sets their content.
 */
public class BaseAdapterHelper {

	/**
	 * Filled lazily; once found, a child is not searched for again while the row is alive.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with attachToRoot false applies the parent's layout params without adding
		// the row; the list adds the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get later finds this helper from a recycled view.
		convertView.setTag(this);
	}

	/** The helper of a recycled row, or a new row inflated from layoutId. */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		// This assumes every recycled view was made by this class; a view with another tag fails
		// this cast.
		return (BaseAdapterHelper) convertView.getTag();
	}

	public View getView() {
		return convertView;
	}

	/**
	 * The cast is unchecked, so a wrong view type shows up as a ClassCastException at the
	 * assignment in the calling setter.
	 */
	@SuppressWarnings("unchecked")
	private <V extends View> V retrieveView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}

	public BaseAdapterHelper setText(int viewId, String value) {
		TextView view = retrieveView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setRating(int viewId, float rating) {
		RatingBar view = retrieveView(viewId);
		view.setRating(rating);
		return this;
	}

	/** Loads an image into the NDImageView viewId, as NDImageView's 7-argument setImageUrl. */
	public BaseAdapterHelper setImageUrl(int viewId, String url, ImageLoader imageLoader, int width,
			int height, boolean cache, NDAsyncImageDefine.ImageType imageType,
			NDImageHandleInterface handler) {
		// The id must name an NDImageView; all the loading arguments are passed through unchanged.
		NDImageView view = retrieveView(viewId);
		view.setImageUrl(url, imageLoader, width, height, cache, imageType, handler);
		return this;
	}
}
