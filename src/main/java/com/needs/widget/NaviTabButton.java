/*
 * A TextView whose only behaviour is setSelectedButton, a thin call to setSelected that lets
 * selector resources restyle it.
 */
package com.needs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Bottom tab of the main screen. The selected state drives its look through the state lists of
 * its text colour / background (state_selected).
 */
public class NaviTabButton extends TextView {

	public NaviTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectedButton(boolean selected) {
		setSelected(selected);
	}
}
