/*
 * Holds one station's id, name, coordinates, line and distance as strings.
 */
package com.dalsavo.bilbaoinmobile.client;

public class Station
{
	public String id;
	public String name;
	public String coordX;
	public String coordY;
	public String lineName;
	public String distance;
}
