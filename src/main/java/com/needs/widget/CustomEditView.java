/*
 * A plain EditText subclass with only the inflation constructor, so it is created from XML
 * layouts.
 */
package com.needs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input field of the live room.
 */
public class CustomEditView extends EditText {

	public CustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
