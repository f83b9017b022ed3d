package com.elvazo.gui;

import java.awt.Image;

/**
 * One entry of the notifications popup: a title, an icon, an optional detail line and an optional
 * web page that a click on the entry opens.
 */
public final class NotificationItem {

	public final String title;
	public final Image icon;
	public final String detail;
	public final String webLink;

	public NotificationItem(String title, Image icon, String detail, String webLink) {
		this.title = title;
		this.icon = icon;
		this.detail = detail;
		this.webLink = webLink;
	}
}
