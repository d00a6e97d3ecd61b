/*
 * Holds only the label shown for the entry.
 */
package com.zalbezo.needs.logic.Model;

/**
 * Entry of a pop-up menu.
 */
public class NDMenuItem {
	private String showName;

	public String getShowName() {
		return showName;
	}
}
