/*
 * Plain holder of four strings: name, address, type and reference.
 */
package com.dalsavo.bilbaoinmobile.utils;

public class SearchElement {
	public String name;
	public String address;
	public String type;
	public String reference;
}
