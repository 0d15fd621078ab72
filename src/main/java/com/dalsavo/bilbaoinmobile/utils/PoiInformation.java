/*
 * Plain holder for a point of interest; coordinates stay strings, distance may be null, and
 * selected starts false.
 */
package com.dalsavo.bilbaoinmobile.utils;

public class PoiInformation {
	public String id;
	public String title;
	public String summary;
	public String address;
	public String latitude;
	public String longitude;
	public String phone;
	public String email;
	public String url;
	public String thumbnail;
	public short top;
	public short isPrivate;
	public String timetable;
	public Double distance;
	public String speechValue;
	public boolean selected = false;
}
