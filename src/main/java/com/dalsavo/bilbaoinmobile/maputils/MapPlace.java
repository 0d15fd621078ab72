/*
 * Holds one place found on the map; sourceX is parsed as latitude and sourceY as longitude.
 */
package com.dalsavo.bilbaoinmobile.maputils;

public class MapPlace {

	public String icon;
	public String info;
	public String sourceX;
	public String sourceY;
	public String title;

}
