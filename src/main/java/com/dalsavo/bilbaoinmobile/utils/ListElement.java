/*
 * Plain field holder: three texts, an image id and its type.
 */
package com.dalsavo.bilbaoinmobile.utils;

public class ListElement {
	public String upperText;
	public String lastText;
	public int imageSource;
	public String imageType;
	public String lowerText;
}
