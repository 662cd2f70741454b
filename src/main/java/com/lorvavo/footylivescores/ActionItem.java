/*
 * Holds the title and icon that QuickAction.addActionItem copies into one inflated item view; both
 * stay null until their setters run.
 */
package com.lorvavo.footylivescores;

import android.graphics.drawable.Drawable;

/**
 * One action of a QuickAction popup: a title under an icon.
 */
public class ActionItem {

	private String title;
	private Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}
}
