package com.alnotia.wallet.ui.widgets.quickactions;

import android.graphics.drawable.Drawable;

/**
 * One entry of the wallet tools popup: an action id, a title and an icon.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	private boolean enabled;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
