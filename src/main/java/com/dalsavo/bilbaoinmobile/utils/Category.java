/*
 * Plain holder for a category's id, icon, title and selection flag.
 */
package com.dalsavo.bilbaoinmobile.utils;

public class Category {
	public String id;
	public String icon;
	public String title;
	public boolean selected;
}
