/*
 * Holds a drawable resource id and a text, both set once by the constructor and only read back;
 * there are no setters, so an item never changes after it is built.
 */
package com.callafen.bystep.src.commonviews.model;

/**
 * One ContactView row: its icon decides what a tap does, its text is shown and dialled, mailed or
 * opened.
 */
public class ContactItem {

	private int iconResource;
	private String text;

	public ContactItem(int iconResource, String text) {
		this.iconResource = iconResource;
		this.text = text;
	}

	public int getIconResource() {
		return iconResource;
	}

	public String getText() {
		return text;
	}
}
